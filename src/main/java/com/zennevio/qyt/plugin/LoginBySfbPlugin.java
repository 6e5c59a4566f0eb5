/*
 * Starts sign-in through an external app by firing a jsscheme deep link, then reports the result
 * that app broadcasts back. The constructor registers a receiver for the
 * "jsscheme.jszwfw.authorized" action on the host activity. handler builds and launches the link,
 * the receiver turns the broadcast's code and ticket into the plugin's reply, and onDestroy
 * unregisters the receiver.
 */
package com.zennevio.qyt.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * 苏服办登录：直接调用苏服办APP进行登录，登录成功获取ticket，
 * 登录苏服办需链接前缀：jsscheme://jszwfw/authorized?packageName=？&imageIcon=?
 */
public class LoginBySfbPlugin extends BasePlugin {

    /** 自定义广播接收者：jsscheme.jszwfw.authorized */
    private MyBroadcastReceiver receiver;

    public LoginBySfbPlugin(Activity activity) {
        super(activity);
        receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jsscheme.jszwfw.authorized");
        activity.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void handler(AbstractMap<String, Object> params, Callback callback) {
        super.handler(params, callback);
        String appName = ConvertUtil.toString(params.get("appName"));
        String logoUrl = ConvertUtil.toString(params.get("logoUrl"));
        // A blank or missing appName or logoUrl falls back to a fixed default before it is put
        // into the link.
        appName = StringUtil.isBlank(appName) ? "企业通" : appName;
        logoUrl = StringUtil.isBlank(logoUrl) ? "http://www.jszwfw.gov.cn/jmportal_server//lightapp/icon/15/2e0d6591a3ce413eb07aae1930357b2c.png" : logoUrl;
        // Uri.encode percent-escapes both values, so characters such as & or = inside them cannot
        // break the query string.
        String url = "jsscheme://jszwfw/authorized?packageName=" + Uri.encode(appName) + "&imageIcon=" + Uri.encode(logoUrl);
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            callback.call(generateFailResult("登录失败：未安装苏服办App"));
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 登录结果
            String ticket = intent.getStringExtra("ticket");
            String code = intent.getStringExtra("code");
            // Only code "200" counts as success. Any other value is reported as a failure carrying
            // that code, so a broadcast without a code gives a message ending in "codenull".
            if ("200".equals(code)) {
                HashMap<String, Object> result = generateSuccessResult();
                result.put("ticket", ticket);
                callback.call(result);
            } else {
                callback.call(generateFailResult("登录失败：code" + code));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Exceptions from unregistering are caught, so teardown carries on even if the receiver is
        // no longer registered.
        try {
            activity.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPluginName() {
        return "loginBySfb";
    }

}
