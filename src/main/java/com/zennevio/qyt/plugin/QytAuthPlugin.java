/*
 * Fetches an authorization code for a web caller. handler checks clientId and builds an HTTP Basic
 * credential from it. requestAuth then sends a GET to the authorize endpoint with that header and
 * the stored access token, and replies with the code and its expiry or with a failure message.
 */
package com.zennevio.qyt.plugin;

import android.app.Activity;
import android.util.Base64;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.http.HttpCallback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.SharedPreferencesUtil;
import com.zennevio.jsfountain.utils.StringUtil;
import com.zennevio.qyt.common.Api;
import com.zennevio.qyt.common.SpKey;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 企业通授权：获取授权码
 */
public class QytAuthPlugin extends BasePlugin {

    private final String TAG = QytAuthPlugin.class.getSimpleName();

    public QytAuthPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> params, Callback callback) {
        super.handler(params, callback);
        String clientId = ConvertUtil.toString(params.get("clientId"));
        // A null or blank clientId ends the call here with a failure reply, and no request is
        // sent.
        if (StringUtil.isBlank(clientId)) {
            callback.call(generateFailResult("入参clientId为空"));
        } else {
            // The client id is both user and password: for "abc" the header is "Basic " plus the
            // Base64 of "abc:abc", giving "Basic YWJjOmFiYw==".
            requestAuth(clientId, "Basic " + base64(clientId + ":" + clientId));
        }
    }

    /**
     * 发起请求获取授权码
     * @param clientId 应用编码
     * @param authorization 用于请求头
     */
    private void requestAuth(String clientId, String authorization) {
        String url = Api.API_SERVER + Api.authorize;
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        // An empty string is sent when no access token has been stored yet.
        params.put("access_token", SharedPreferencesUtil.getString(activity, null, SpKey.ACCESS_TOKEN, ""));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);
        Api.get(url, params, AuthorizeResponse.class, new HttpCallback<AuthorizeResponse>() {
            @Override
            public void onSuccess(int requestCode, AuthorizeResponse response) {
                HashMap<String, Object> result = generateSuccessResult();
                // The code returned to the caller is read from the response's getRequestCode.
                result.put("code", response.getRequestCode());
                result.put("expiresIn", response.getExpiresIn());
                callback.call(result);
            }

            @Override
            public void onFailed(String errorMsg) {
                callback.call(generateFailResult("获取授权码请求失败:" + errorMsg));
            }
        }, headers);
    }

    /**
     * Base64编码
     * @param before 待编码字符串
     * @return after 编码后字符串
     */
    private String base64(String before) {
        // NO_WRAP keeps the output on one line, since a line break would corrupt the Authorization
        // header value.
        return new String(Base64.encode(before.getBytes(), Base64.NO_WRAP));
    }

    @Override
    public String getPluginName() {
        return "auth";
    }

}
