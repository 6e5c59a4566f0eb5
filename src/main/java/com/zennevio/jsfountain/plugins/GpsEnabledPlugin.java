/*
 * Answers "isGpsEnabled" with a success result whose enabled key holds LocationUtil's GPS check
 * for the activity. The handler has no fail path, so the answer lies in enabled and not in status.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.LocationUtil;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * 判断GPS是否开启<br>
 * 入参：无<br>
 * 返回：status -> Boolean，是否开启，true：状态正常<br>
 *      message -> String，描述信息<br>
 *      enabled -> Boolean，是否开启
 */
public class GpsEnabledPlugin extends BasePlugin {

    public GpsEnabledPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        HashMap<String, Object> result = generateSuccessResult();
        // The check runs at call time, so each call reflects the current GPS setting.
        result.put("enabled", LocationUtil.isGpsEnabled(activity));
        callback.call(result);
    }

    @Override
    public String getPluginName() {
        return "isGpsEnabled";
    }
}
