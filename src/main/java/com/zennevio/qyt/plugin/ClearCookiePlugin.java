/*
 * Exposes a web-callable plugin named "clearCookie" that wipes every cookie held by the WebView
 * CookieManager and replies with a success result once the asynchronous removal reports back.
 */
package com.zennevio.qyt.plugin;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;

import java.util.AbstractMap;

/**
 * 清除Cookie：清掉WebView存有的Cookie
 */
public class ClearCookiePlugin extends BasePlugin {

    public ClearCookiePlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> params, Callback callback) {
        super.handler(params, callback);
        CookieManager cookieManager = CookieManager.getInstance();
        // The reply is sent from the removal callback, after the cookies are gone, whatever
        // Boolean it receives; if no CookieManager is returned, no reply is sent.
        if (cookieManager != null) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    callback.call(generateSuccessResult());
                }
            });
        }
    }

    @Override
    public String getPluginName() {
        return "clearCookie";
    }

}
