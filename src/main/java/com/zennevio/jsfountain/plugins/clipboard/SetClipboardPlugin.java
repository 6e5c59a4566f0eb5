/*
 * Replaces the system clipboard with a plain-text clip built from the data argument and reports
 * the outcome through the callback. The argument is validated before any clipboard access, so a
 * blank value fails without touching the clipboard.
 */
package com.zennevio.jsfountain.plugins.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;

/**
 * 设置剪切板内容
 */
public class SetClipboardPlugin extends BasePlugin {

    public SetClipboardPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> arg, Callback callback) {
        super.handler(arg, callback);
        String data = ConvertUtil.toString(arg.get("data"));
        if (StringUtil.isBlank(data)) {
            callback.call(generateFailResult("入参data为空"));
            return;
        }
        try {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // newPlainText takes a label and the text; the label here is fixed, and the new clip
            // replaces any previous primary clip.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label",data));
            callback.call(generateSuccessResult());
        } catch (Exception ex) {
            // A missing clipboard service shows up here as a NullPointerException and becomes a
            // fail result.
            ex.printStackTrace();
            callback.call(generateFailResult(ex.getMessage()));
        }
    }

    @Override
    public String getPluginName() {
        return "setClipboardData";
    }
}
