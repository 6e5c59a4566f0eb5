/*
 * Answers the "getAppInfo" bridge call with a success map that adds appName, versionCode and
 * versionName, each read from AppUtil using the host activity. It takes no input and has no
 * failure path of its own.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.AppUtil;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * 获取app信息<br>
 * 入参：无<br>
 * 返回：status -> Boolean，获取app信息成功|失败，true：状态正常<br>
 *      message -> String，描述信息<br>
 *      appName -> String，app名称<br>
 *      versionName -> String，版本名称<br>
 *      versionCode -> Integer，版本号
 */
public class AppInfoPlugin extends BasePlugin {

    public AppInfoPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        // The three values are added to the map built by generateSuccessResult, so the reply
        // carries the base success entries plus these keys.
        HashMap<String, Object> result = generateSuccessResult();
        result.put("appName", AppUtil.getAppName(this.activity));
        result.put("versionCode", AppUtil.getVersionCode(this.activity));
        result.put("versionName", AppUtil.getVersionName(this.activity));
        callback.call(result);
    }

    @Override
    public String getPluginName() {
        return "getAppInfo";
    }
}
