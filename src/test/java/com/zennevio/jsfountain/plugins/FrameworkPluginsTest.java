package com.zennevio.jsfountain.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(AppTestRunner.class)
public class FrameworkPluginsTest {

    @Test
    public void getSystemInfoAnswersDeviceAndScreen() throws Exception {
        Page page = Page.launch();
        Settings.Secure.putString(page.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c2a");
        JSONObject info = page.call("getSystemInfo", "{}");
        assertEquals(Build.BRAND, info.getString("brand"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.RELEASE, info.getString("version"));
        assertEquals("android", info.getString("platform"));
        assertEquals("9f3c2a", info.getString("deviceId"));
        assertEquals(page.activity.getResources().getDisplayMetrics().widthPixels, info.getInt("screenWidth"));
        assertEquals(0, info.getJSONObject("safeArea").getInt("top"));
    }

    @Test
    public void exitAndCloseWebViewAnswerThenFinish() throws Exception {
        Page page = Page.launch();
        assertEquals("exit:ok", page.call("exit", "{}").getString("errMsg"));
        assertTrue(page.activity.isFinishing());
        Page other = Page.launch();
        assertEquals("closeWebView:ok", other.call("closeWebView", "{}").getString("errMsg"));
        assertTrue(other.activity.isFinishing());
    }
}
