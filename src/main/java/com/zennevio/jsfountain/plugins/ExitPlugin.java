/*
 * Handles "exit" by replying with success and then finishing the host activity.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;

import java.util.AbstractMap;

/**
 * app退出<br>
 * 入参：无<br>
 * 返回：status -> Boolean，退出成功|失败，true：状态正常<br>
 *      message -> String，描述信息
 */
public class ExitPlugin extends BasePlugin {

    public ExitPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        // The reply goes out first, so the page receives it before the activity begins to finish.
        callback.call(generateSuccessResult());
        this.activity.finish();
    }

    @Override
    public String getPluginName() {
        return "exit";
    }
}
