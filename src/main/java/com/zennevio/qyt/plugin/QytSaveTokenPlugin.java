/*
 * Stores the user details and tokens sent by the web caller, then uses the saved access token to
 * fetch the full profile for that user type and stores it too. handler writes each supplied value
 * to shared preferences and picks requestUserinfo for type "0" or requestCominfo for type "1".
 * Each request decrypts the response with SecurityUtil.decryptAES and saves it under DATA_FOR_PH.
 * The caller's reply is sent only when that request finishes, or at once for an unknown type.
 */
package com.zennevio.qyt.plugin;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.http.HttpCallback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.SharedPreferencesUtil;
import com.zennevio.qyt.common.Api;
import com.zennevio.qyt.common.SpKey;
import com.zennevio.qyt.utils.SecurityUtil;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 企业通保存Token
 */
public class QytSaveTokenPlugin extends BasePlugin {

    public QytSaveTokenPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> params, Callback callback) {
        super.handler(params, callback);
        // 用户信息
        String userId = ConvertUtil.toString(params.get("user_id"));
        String userName = ConvertUtil.toString(params.get("user_name"));
        String loginName = ConvertUtil.toString(params.get("login_name"));
        String userType = ConvertUtil.toString(params.get("user_type"));
        // 授权Token
        String accessToken = ConvertUtil.toString(params.get("access_token"));
        String refreshToken = ConvertUtil.toString(params.get("refresh_token"));
        // Only non-null values are written, so a value that converts to null leaves the previously
        // stored one in place.
        if (userId != null) {
            SharedPreferencesUtil.put(activity, null, SpKey.USER_ID, userId);
        }
        if (userName != null) {
            SharedPreferencesUtil.put(activity, null, SpKey.USER_NAME, userName);
        }
        if (loginName != null) {
            SharedPreferencesUtil.put(activity, null, SpKey.LOGIN_NAME, loginName);
        }
        if (userType != null) {
            SharedPreferencesUtil.put(activity, null, SpKey.USER_TYPE, userType);
        }
        if (accessToken != null) {
            SharedPreferencesUtil.put(activity, null, SpKey.ACCESS_TOKEN, accessToken);
        }
        if (refreshToken != null) {
            SharedPreferencesUtil.put(activity, null, SpKey.REFRESH_TOKEN, refreshToken);
        }
        // 发起接口请求获取用户信息
        String authorization = "Bearer " + SharedPreferencesUtil.getString(activity, null, SpKey.ACCESS_TOKEN, null);
        // The branch uses the user_type from this call's params, not the stored type, so a call
        // that omits user_type gets the unknown-type failure even if a type was saved before.
        if ("0".equals(userType)) {// 自然人用户
            requestUserinfo(authorization);
        } else if ("1".equals(userType)) {// 法人用户
            requestCominfo(authorization);
        } else {// 未知
            callback.call(generateFailResult("未知用户类型:" + userType));
        }
    }

    /**
     * 发起请求获取自然人用户信息
     * @param authorization 请求头Authorization
     */
    private void requestUserinfo(String authorization) {
        String url = Api.API_SERVER + Api.userinfo;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);
        Api.get(url, null, new HttpCallback<String>() {
            @Override
            public void onSuccess(int requestCode, String data) {
                // Only status 200 is decrypted and saved. On a 500 the body itself becomes the
                // failure message, and any other status is reported with its number, for example
                // "请求失败:404".
                if (200 == requestCode) {
                    try {
                        // If decryption throws, the catch sends a decode failure and DATA_FOR_PH
                        // keeps its previous value.
                        String userInfoStr = SecurityUtil.decryptAES(data);
                        // 保存用户信息
                        SharedPreferencesUtil.put(activity, null, SpKey.DATA_FOR_PH, userInfoStr);
                        callback.call(generateSuccessResult());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.call(generateFailResult("解码异常"));
                    }
                } else if (500 == requestCode) {
                    callback.call(generateFailResult(data));
                } else {
                    callback.call(generateFailResult("请求失败:" + requestCode));
                }
            }
            @Override
            public void onFailed(String errorMsg) {
                callback.call(generateFailResult("获取自然人信息请求失败:" + errorMsg));
            }
        }, headers);
    }

    /**
     * 发起请求获取法人用户信息
     * @param authorization 请求头Authorization
     */
    private void requestCominfo(String authorization) {
        // Neither profile request sends query parameters; the bearer header alone identifies the
        // user.
        String url = Api.API_SERVER + Api.cominfo;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);
        Api.get(url, null, new HttpCallback<String>() {
            @Override
            public void onSuccess(int requestCode, String data) {
                // Statuses are handled exactly as in requestUserinfo; only the endpoint and the
                // network-failure message differ.
                if (200 == requestCode) {
                    try {
                        String userInfoStr = SecurityUtil.decryptAES(data);
                        // 保存用户信息
                        SharedPreferencesUtil.put(activity, null, SpKey.DATA_FOR_PH, userInfoStr);
                        callback.call(generateSuccessResult());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.call(generateFailResult("解码异常"));
                    }
                } else if (500 == requestCode) {
                    callback.call(generateFailResult(data));
                } else {
                    callback.call(generateFailResult("请求失败:" + requestCode));
                }
            }
            @Override
            public void onFailed(String errorMsg) {
                callback.call(generateFailResult("获取法人信息请求失败:" + errorMsg));
            }
        }, headers);
    }

    @Override
    public String getPluginName() {
        return "saveToken";
    }

}
