/*
 * Handles "sendSms" by opening the system messaging app through a SENDTO intent addressed to the
 * phone number, with the content filled in as the message body. This code itself sends no message.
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
 * 调用系统短信应用<br>
 * 入参：phoneNumber -> String，短信接受方手机号<br>
 *      content -> String，信息内容<br>
 * 返回：status -> Boolean，调用系统短信应用成功|失败，true：状态正常<br>
 *      message -> String，入参phoneNumber为空
 */
public class SendSmsPlugin extends BasePlugin {

    public SendSmsPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        String phoneNumber = ConvertUtil.toString(data.get("phoneNumber"));
        // Content defaults to an empty string, so the sms_body extra is never null.
        String content = ConvertUtil.toString(data.get("content"), "");
        if (StringUtil.isBlank(phoneNumber)) {
            callback.call(generateFailResult("入参phoneNumber为空"));
        } else {
            // Success is reported as soon as startActivity returns.
            sendSmsIntent(phoneNumber, content);
            callback.call(generateSuccessResult());
        }
    }

    /**
     * 发送短信Intent
     *
     * @param phoneNumber 电话号码
     * @param content     内容
     */
    private void sendSmsIntent(String phoneNumber, String content) {
        Intent intent = new Intent("android.intent.action.SENDTO");
        // The number is appended to the smsto: scheme as given, with no formatting or checking.
        intent.setData(Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", content);
        activity.startActivity(intent);
    }

    @Override
    public String getPluginName() {
        return "sendSms";
    }
}
