/*
 * Returns the signed-in user's id, name, login name and type, as saved in shared preferences by
 * the saveToken plugin, to the web caller in one success result.
 */
package com.zennevio.qyt.plugin;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.SharedPreferencesUtil;
import com.zennevio.qyt.common.SpKey;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * 企业通获取用户信息：跨端获取已保存的登录用户信息
 */
public class QytGetUserInfoPlugin extends BasePlugin {

    public QytGetUserInfoPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> params, Callback callback) {
        super.handler(params, callback);
        // Each value defaults to an empty string when absent, so the reply always succeeds and
        // carries all four keys even before any login has been saved.
        String userId = SharedPreferencesUtil.getString(activity, null, SpKey.USER_ID, "");
        String userName = SharedPreferencesUtil.getString(activity, null, SpKey.USER_NAME, "");
        String loginName = SharedPreferencesUtil.getString(activity, null, SpKey.LOGIN_NAME, "");
        String userType = SharedPreferencesUtil.getString(activity, null, SpKey.USER_TYPE, "");
        HashMap<String, Object> result = generateSuccessResult();
        result.put("user_id", userId);
        result.put("user_name", userName);
        result.put("login_name", loginName);
        result.put("user_type", userType);
        callback.call(result);
    }

    @Override
    public String getPluginName() {
        return "getUserInfo";
    }

}
