/*
 * Hosts the H5 app in DefaultJsFountainActivity. It forces the start URL from BuildConfig, swaps
 * four default plugins for extension versions and registers the extra extension and app plugins.
 * It also declares the events that native code pushes to the page. NFC tags that arrive through
 * onNewIntent are parsed by NfcManager and sent to the page as onNfcTagDiscovered.
 */
package com.zennevio.qyt;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.zennevio.jsfountain.base.DefaultJsFountainActivity;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.plugins.EasyMapNaviPlugin;
import com.zennevio.jsfountain_extension_biometric.AuthenticateWithBiometricsPlugin;
import com.zennevio.jsfountain_extension_callphone.MakePhoneCallPlugin;
import com.zennevio.jsfountain_extension_choosefile.ChooseSystemFilePlugin;
import com.zennevio.jsfountain_extension_contact.GetContactsListPlugin;
import com.zennevio.jsfountain_extension_cropimage.ChooseAndCropImagePlugin;
import com.zennevio.jsfountain_extension_editimage.EditImagePlugin;
import com.zennevio.jsfountain_extension_location.GetLocationPlugin;
import com.zennevio.jsfountain_extension_nfc.InitNfcPlugin;
import com.zennevio.jsfountain_extension_nfc.NfcManager;
import com.zennevio.jsfountain_extension_nfc.NfcTagBean;
import com.zennevio.jsfountain_extension_nfc.StartNfcDiscoveryPlugin;
import com.zennevio.jsfountain_extension_nfc.StopNfcDiscoveryPlugin;
import com.zennevio.jsfountain_extension_print.PrintPlugin;
import com.zennevio.jsfountain_extension_recordaudio.PauseRecordPlugin;
import com.zennevio.jsfountain_extension_recordaudio.ResumeRecordPlugin;
import com.zennevio.jsfountain_extension_recordaudio.StartRecordPlugin;
import com.zennevio.jsfountain_extension_recordaudio.StopRecordPlugin;
import com.zennevio.jsfountain_extension_saveimage.SaveImageToPhotosAlbumPlugin;
import com.zennevio.jsfountain_extension_savevideo.SaveVideoToPhotosAlbumPlugin;
import com.zennevio.jsfountain_extension_scancode.ScanCodePlugin;
import com.zennevio.jsfountain_extension_wifi.GetWifiListPlugin;
import com.zennevio.qyt.plugin.ClearCookiePlugin;
import com.zennevio.qyt.plugin.LoginBySfbPlugin;
import com.zennevio.qyt.plugin.QytAuthPlugin;
import com.zennevio.qyt.plugin.QytGetUserInfoPlugin;
import com.zennevio.qyt.plugin.QytOpenPhWebViewPlugin;
import com.zennevio.qyt.plugin.QytSaveTokenPlugin;
import com.zennevio.qyt.plugin.jpush.JPushInitPlugin;
import com.zennevio.qyt.plugin.jssdk.RealFaceAuthPlugin;
import com.zennevio.qyt.plugin.jssdk.RealNameAuthPlugin;

import java.util.HashMap;

/**
 * 启动页：打开H5首页
 */
public class MainActivity extends DefaultJsFountainActivity {

    @Override
    protected void initData(@Nullable Intent intent) {
        // The incoming intent is copied and KEY_URL is set to BuildConfig.H5_INDEX, so any URL
        // extra from the caller is replaced before the base class reads it.
        super.initData(new Intent(intent).putExtra(KEY_URL, BuildConfig.H5_INDEX));
    }

    // 扩展插件替换框架默认实现
    @Override
    protected BasePlugin createChooseImagePlugin() {
        // Each create* override returns the plugin the base class uses for that API in place of
        // its default.
        return new ChooseAndCropImagePlugin(this);
    }

    @Override
    protected BasePlugin createPrintPlugin() {
        return new PrintPlugin(this);
    }

    @Override
    protected BasePlugin createMakePhoneCallPlugin() {
        return new MakePhoneCallPlugin(this);
    }

    @Override
    protected BasePlugin createMapNaviPlugin() {
        return new EasyMapNaviPlugin(this);
    }

    @Override
    protected BasePlugin[] addPlugins() {
        // Every plugin gets this activity as its host. The array adds these to the plugins the
        // base class already provides.
        return new BasePlugin[]{
                // 扩展插件
                new AuthenticateWithBiometricsPlugin(this),
                new ChooseSystemFilePlugin(this),
                new GetContactsListPlugin(this),
                new EditImagePlugin(this),
                new GetLocationPlugin(this),
                new InitNfcPlugin(this),
                new StartNfcDiscoveryPlugin(this),
                new StopNfcDiscoveryPlugin(this),
                new StartRecordPlugin(this),
                new PauseRecordPlugin(this),
                new ResumeRecordPlugin(this),
                new StopRecordPlugin(this),
                new SaveImageToPhotosAlbumPlugin(this),
                new SaveVideoToPhotosAlbumPlugin(this),
                new ScanCodePlugin(this),
                new GetWifiListPlugin(this),
                // 企业通插件
                new QytSaveTokenPlugin(this),
                new QytGetUserInfoPlugin(this),
                new QytAuthPlugin(this),
                new ClearCookiePlugin(this),
                new LoginBySfbPlugin(this),
                new QytOpenPhWebViewPlugin(this),
                new JPushInitPlugin(this),
                new RealNameAuthPlugin(this),
                new RealFaceAuthPlugin(this)
        };
    }

    // 原生主动发给页面的事件
    @Override
    protected String[] addCanIUsePlugins() {
        // onNfcTagDiscovered must match the event name used in onNewIntent below.
        return new String[]{"onRecordAmplitudeUpdated", "onNfcTagDiscovered",
                "onJPushMessageReceived", "onJPushMessageClicked"};
    }

    /**
     * 标签发现：前台调度的NFC标签经此送达，解析后发给页面
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // super runs first so the base class handles the intent before the NFC parsing.
        super.onNewIntent(intent);
        NfcTagBean tagBean = NfcManager.getInstance().parseNfcTag(intent);
        // A null result from parseNfcTag means no tag was read from this intent, and no event is
        // sent.
        if (tagBean != null) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("id", tagBean.getId());
            data.put("techList", tagBean.getTechList());
            // The map keys follow NfcTagBean's fields, and no callback is passed because the page
            // only receives the event.
            callJs("onNfcTagDiscovered", data, null);
        }
    }
}
