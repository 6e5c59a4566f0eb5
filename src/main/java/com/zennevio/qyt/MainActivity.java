package com.zennevio.qyt;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.zennevio.jsfountain.base.DefaultJsFountainActivity;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.qyt.plugin.ClearCookiePlugin;
import com.zennevio.qyt.plugin.LoginBySfbPlugin;
import com.zennevio.qyt.plugin.QytAuthPlugin;
import com.zennevio.qyt.plugin.QytGetUserInfoPlugin;
import com.zennevio.qyt.plugin.QytOpenPhWebViewPlugin;
import com.zennevio.qyt.plugin.QytSaveTokenPlugin;
import com.zennevio.qyt.plugin.jpush.JPushInitPlugin;
import com.zennevio.qyt.plugin.jssdk.RealFaceAuthPlugin;
import com.zennevio.qyt.plugin.jssdk.RealNameAuthPlugin;

/**
 * 启动页：打开H5首页
 */
public class MainActivity extends DefaultJsFountainActivity {

    @Override
    protected void initData(@Nullable Intent intent) {
        super.initData(new Intent(intent).putExtra(KEY_URL, BuildConfig.H5_INDEX));
    }

    @Override
    protected BasePlugin[] addPlugins() {
        return new BasePlugin[]{
                // 企业通插件
                new QytSaveTokenPlugin(this),
                new QytGetUserInfoPlugin(this),
                new QytAuthPlugin(this),
                new ClearCookiePlugin(this),
                new LoginBySfbPlugin(this),
                new QytOpenPhWebViewPlugin(this),
                new JPushInitPlugin(this),
                new RealNameAuthPlugin(this),
                new RealFaceAuthPlugin(this),
        };
    }

    @Override
    protected String[] addCanIUsePlugins() {
        // 插件发给页面的事件
        return new String[]{"onJPushMessageReceived", "onJPushMessageClicked"};
    }
}
