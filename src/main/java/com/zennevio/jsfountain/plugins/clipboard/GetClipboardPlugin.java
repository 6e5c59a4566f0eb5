/*
 * Reads the text of the first item on the system clipboard and returns it under the key data in a
 * success result. A missing clip, an empty clip or a first item without text all give success with
 * an empty string. Any exception, such as a null clipboard service, is printed and becomes a fail
 * result with its message.
 */
package com.zennevio.jsfountain.plugins.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * 获取剪切板内容
 */
public class GetClipboardPlugin extends BasePlugin {

    public GetClipboardPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> arg, Callback callback) {
        super.handler(arg, callback);
        try {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = clipboardManager.getPrimaryClip();
            String content = "";
            if (data != null && data.getItemCount() > 0) {
                ClipData.Item item = data.getItemAt(0);
                // getText is null for an item that holds only a Uri or an intent, so such clips
                // keep the empty default.
                if (item != null && item.getText() != null)
                    content = data.getItemAt(0).getText().toString();
            }
            HashMap<String, Object> result = generateSuccessResult();
            result.put("data", content);
            callback.call(result);
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.call(generateFailResult(ex.getMessage()));
        }
    }

    @Override
    public String getPluginName() {
        return "getClipboardData";
    }
}
