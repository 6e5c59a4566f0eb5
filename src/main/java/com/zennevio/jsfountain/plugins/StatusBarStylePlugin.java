/*
 * Handles "setStatusBarStyle" by turning the style string into a dark-font flag and applying it on
 * the UI thread through StatusBarUtil.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StatusBarUtil;

import java.util.AbstractMap;

/**
 * 设置状态栏文字和图标的颜色<br>
 * js端可重复调用<br>
 * 入参：style -> String，light：字体为白色；dark：字体为黑色<br>
 * 返回：status -> Boolean，设置成功|失败，true：状态正常
 */
public class StatusBarStylePlugin extends BasePlugin {

    public StatusBarStylePlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        String style = ConvertUtil.toString(data.get("style"));
        // Only the exact string "dark" selects dark font; "light", null or any other value gives
        // light font.
        final boolean dark = "dark".equals(style);
        // The change is posted to the UI thread. When the handler runs off that thread, the
        // success reply below can go out before the change is applied.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusBarUtil.setStatusBarDarkFont(activity, dark);
            }
        });
        callback.call(generateSuccessResult());
    }

    @Override
    public String getPluginName() {
        return "setStatusBarStyle";
    }
}
