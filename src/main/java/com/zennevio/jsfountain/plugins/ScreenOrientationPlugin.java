/*
 * Handles "setScreenOrientation" by mapping the numeric input onto ActivityInfo's landscape or
 * portrait constant and requesting that orientation on the activity. Any other number fails.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.ConvertUtil;

import java.util.AbstractMap;

/**
 * 设置屏幕方向(不支持4个方向上的自由设置)<br>
 * js端可重复调用<br>
 * 入参：orientation -> Number，0：横屏，1：竖屏<br>
 * 返回：status -> Boolean，设置成功|失败，true：状态正常<br>
 *      message -> String，入参orientation为空/取值不合法，orientation取值为0|1<br>
 */
public class ScreenOrientationPlugin extends BasePlugin {

    public ScreenOrientationPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        // A missing value converts to null and is rejected just below.
        Integer orientation = ConvertUtil.toInt(data.get("orientation"));
        if (orientation == null) {
            callback.call(generateFailResult("入参orientation为空"));
            return;
        }
        // The input values line up with the platform constants: SCREEN_ORIENTATION_LANDSCAPE is 0
        // and SCREEN_ORIENTATION_PORTRAIT is 1. So orientation 0 locks landscape, 1 locks
        // portrait, and a value such as 2 takes the illegal-value branch.
        if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == orientation) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            callback.call(generateSuccessResult());
        } else if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            callback.call(generateSuccessResult());
        } else {
            callback.call(generateFailResult("入参orientation取值不合法"));
        }
    }

    @Override
    public String getPluginName() {
        return "setScreenOrientation";
    }
}
