/*
 * Handles "openSystemAppSettings" by asking OpenSystemSettingsUtil to open this app's system
 * details page. The util's boolean maps straight to a success or a fail result. The call takes no
 * input.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.OpenSystemSettingsUtil;

import java.util.AbstractMap;

/**
 * 打开本App应用详情<br>
 * 入参：无<br>
 * 返回：status -> Boolean，App应用详情打开成功|失败，true：状态正常<br>
 *      message -> String，描述信息<br>
 */
public class OpenAppSettingsPlugin extends BasePlugin {

    public OpenAppSettingsPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        if (OpenSystemSettingsUtil.openSystemAppSettings(activity)) {
            callback.call(generateSuccessResult());
        } else {
            // The fail result carries no message, so the page learns only that opening failed, not
            // why.
            callback.call(generateFailResult());
        }
    }

    @Override
    public String getPluginName() {
        return "openSystemAppSettings";
    }
}
