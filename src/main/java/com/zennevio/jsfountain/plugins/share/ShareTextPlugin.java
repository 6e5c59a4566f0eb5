/*
 * Shares a text string with other apps through the system send action with a text/plain type. It
 * reports success once the activity is started and failure if the text argument is empty or
 * starting throws.
 */
package com.zennevio.jsfountain.plugins.share;

import android.app.Activity;
import android.content.Intent;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;

/**
 * 系统分享文本
 */
public class ShareTextPlugin extends BasePlugin {

    public ShareTextPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> arg, Callback callback) {
        super.handler(arg, callback);
        String text = ConvertUtil.toString(arg.get("text"));
        // Checked with isEmpty, where the other plugins use isBlank on their arguments.
        if (StringUtil.isEmpty(text)) {
            callback.call(generateFailResult("入参text为空"));
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain"); // 启动分享发送的属性
            intent.putExtra(Intent.EXTRA_TEXT, text); // 分享的数据
            // No Uri grant is needed because the text travels inside the intent extra.
            activity.startActivity(intent);  // 分享的界面
            callback.call(generateSuccessResult());
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.call(generateFailResult(ex.getMessage()));
        }
    }

    @Override
    public String getPluginName() {
        return "shareTextWithSystem";
    }
}
