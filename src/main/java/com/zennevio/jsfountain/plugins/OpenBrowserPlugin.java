/*
 * Handles "openBrowser". It builds a VIEW intent for the given url and shows a system chooser for
 * it. Success is reported once startActivity returns, and failure carries the exception's message
 * if it throws.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;

/**
 * 浏览器打开url<br>
 * 入参：url -> String，跳转的网页地址<br>
 * 返回：status -> Boolean，打开浏览器成功|失败，true：状态正常<br>
 *      message -> String，描述信息
 */
public class OpenBrowserPlugin extends BasePlugin {

    public OpenBrowserPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        String url = ConvertUtil.toString(data.get("url"));
        // A blank url fails before any intent is built. No scheme check is made; Uri.parse takes
        // the string as it is.
        if (StringUtil.isBlank(url)) {
            callback.call(generateFailResult("入参url为空"));
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        try {
            // Wrapping the intent in createChooser makes the picker appear on every call instead
            // of going to a default handler.
            activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
            callback.call(generateSuccessResult());
        } catch (Exception e) {
            e.printStackTrace();
            callback.call(generateFailResult(e.getMessage()));
        }
    }

    @Override
    public String getPluginName() {
        return "openBrowser";
    }
}
