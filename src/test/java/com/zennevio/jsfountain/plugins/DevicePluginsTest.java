/*
 * Drives the device plugins through Page, where call takes a plugin name and JSON input and yields
 * a JSON answer, while Robolectric shadows take the place of the location service, package
 * manager, media metadata and started activities. Installed apps are faked per test, so map lists
 * and navigation depend only on the installs that test makes. Each test checks the answer, with
 * errCode 0 or an errMsg, together with its effect on the activity, such as a started intent,
 * orientation, status bar flags or deleted cache files.
 */
package com.zennevio.jsfountain.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** GPS and map navigation, app info and screen, files, clipboard. */
@RunWith(AppTestRunner.class)
public class DevicePluginsTest {

    /**
     * A bare PackageInfo with only the package name is enough for the plugins' installed-app
     * checks to see the app.
     */
    private static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void gpsStateAndMapNavigationToInstalledApps() throws Exception {
        Page page = Page.open("https://h5.example/");
        LocationManager locationManager = (LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched on and then off, so isGpsEnabled is checked in both states
        // on the same page.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(page.call("isGpsEnabled", "{}").getBoolean("enabled"));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(page.call("isGpsEnabled", "{}").getBoolean("enabled"));

        install(page.activity, "com.tencent.map");
        install(page.activity, "com.autonavi.minimap");
        // Tencent is installed first, yet Amap comes back first, so the order follows the plugin
        // and not install order.
        JSONArray maps = page.call("getMapNaviList", "{}").getJSONArray("maps");
        assertEquals(2, maps.length());
        assertEquals("com.autonavi.minimap", maps.getJSONObject(0).getString("id"));
        assertEquals("高德地图", maps.getJSONObject(0).getString("name"));
        assertEquals("com.tencent.map", maps.getJSONObject(1).getString("id"));

        JSONObject answer = page.call("mapNavi", "{\"id\":\"com.autonavi.minimap\",\"latitude\":31.5,\"longitude\":120.25}");
        assertEquals(0, answer.getInt("errCode"));
        Intent navi = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        assertEquals("com.autonavi.minimap", navi.getPackage());
        assertEquals("amapuri://route/plan/?dlat=31.5&dlon=120.25&dev=0&t=0", navi.getDataString());
    }

    @Test
    public void mapNaviRejectsMissingInputAndAppsNotInstalled() throws Exception {
        Page page = Page.open("https://h5.example/");
        // No map app is installed here, yet the missing latitude is what gets reported for
        // Tencent, so input is checked before installation.
        assertEquals("入参latitude为空", page.call("mapNavi", "{\"id\":\"com.tencent.map\",\"longitude\":1}").getString("errMsg"));
        assertEquals("未安装该地图App", page.call("mapNavi", "{\"id\":\"com.baidu.BaiduMap\",\"latitude\":1,\"longitude\":2}").getString("errMsg"));
        assertEquals("未知地图id", page.call("mapNavi", "{\"id\":\"other\",\"latitude\":1,\"longitude\":2}").getString("errMsg"));
        // None of the three failures may start an activity.
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    /** EasyMapNaviPlugin's handler, called with the real activity as the bridge calls it. */
    @Test
    public void easyMapNaviAsksWhichInstalledAppToUse() throws Exception {
        Page page = Page.launch();
        List<HashMap<String, Object>> answers = new ArrayList<>();
        // The handler is called directly with a HashMap and a collecting callback, so
        // answers.get(i) is the reply to the i-th call.
        EasyMapNaviPlugin plugin = new EasyMapNaviPlugin(page.activity);
        HashMap<String, Object> data = new HashMap<>();
        data.put("latitude", 31.5);
        data.put("longitude", 120.25);

        plugin.handler(data, answers::add);
        assertEquals("未安装可用的地图APP", answers.get(0).get("errMsg"));

        install(page.activity, "com.baidu.BaiduMap");
        install(page.activity, "com.tencent.map");
        plugin.handler(data, answers::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadowDialog = shadowOf(dialog);
        // With Baidu and Tencent installed, Tencent is at index 1; choosing it gives
        // tocoord=31.5,120.25, latitude before longitude.
        assertEquals("腾讯地图", shadowDialog.getItems()[1].toString());
        shadowDialog.clickOnItem(1);
        assertEquals(0, answers.get(1).get("errCode"));
        assertEquals("qqmap://map/routeplan?type=drive&tocoord=31.5,120.25&referer=jsfountain",
                shadowOf(page.activity).getNextStartedActivity().getDataString());

        plugin.handler(data, answers::add);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Dialog cancellation reaches its listener through the main looper, so the looper is idled
        // before the third answer is read.
        Page.idle();
        assertEquals("取消选择", answers.get(2).get("errMsg"));
    }

    @Test
    public void appInfoOrientationStatusBarAndCache() throws Exception {
        Page page = Page.launch();
        JSONObject info = page.call("getAppInfo", "{}");
        assertEquals("企业通", info.getString("appName"));
        assertEquals(33, info.getInt("versionCode"));
        assertEquals("1.3.2", info.getString("versionName"));

        // orientation 0 maps to landscape and 1 to portrait; 2 is rejected as invalid and a
        // missing key as empty.
        assertEquals(0, page.call("setScreenOrientation", "{\"orientation\":0}").getInt("errCode"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
        assertEquals(0, page.call("setScreenOrientation", "{\"orientation\":1}").getInt("errCode"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.getRequestedOrientation());
        assertEquals("入参orientation取值不合法", page.call("setScreenOrientation", "{\"orientation\":2}").getString("errMsg"));
        assertEquals("入参orientation为空", page.call("setScreenOrientation", "{}").getString("errMsg"));

        View decor = page.activity.getWindow().getDecorView();
        // The dark style sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws dark icons, and the
        // light style clears it again.
        assertEquals(0, page.call("setStatusBarStyle", "{\"style\":\"dark\"}").getInt("errCode"));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertEquals(0, page.call("setStatusBarStyle", "{\"style\":\"light\"}").getInt("errCode"));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        File cached = new File(page.activity.getCacheDir(), "dir/cached.txt");
        // A file in a nested folder shows clearCache deletes recursively, while the cache
        // directory itself must remain.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        assertEquals(0, page.call("clearCache", "{}").getInt("errCode"));
        assertFalse(cached.exists());
        assertTrue(page.activity.getCacheDir().isDirectory());
    }

    @Test
    public void fileExistAndAudioDuration() throws Exception {
        Page page = Page.launch();
        File audio = FileManager.createTmpFile(page.activity, "mp3").getFile();
        String path = "{\"path\":\"" + audio.getAbsolutePath() + "\"}";
        assertTrue(page.call("isFileExist", path).getBoolean("exist"));
        String missing = new File(audio.getParentFile(), "missing.mp3").getAbsolutePath();
        assertFalse(page.call("isFileExist", "{\"path\":\"" + missing + "\"}").getBoolean("exist"));
        // A path outside the app's file-provider roots gets no content URI, so the call fails
        // instead of answering exist false.
        assertEquals("生成Uri失败", page.call("isFileExist", "{\"path\":\"/outside/the/app.txt\"}").getString("errMsg"));
        assertEquals("入参path为空", page.call("isFileExist", "{}").getString("errMsg"));

        // The device's media decoder is a host part: it is told what the file holds.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(page.activity,
                FileUtil.getUriForFile(page.activity, audio)), MediaMetadataRetriever.METADATA_KEY_DURATION, "61500");
        // The metadata is keyed by the file's content URI, so 61500 ms is found only if the plugin
        // reads the file through that URI; the fresh file below has no entry and fails.
        assertEquals(61500, page.call("getAudioDuration", path).getLong("duration"));
        File silent = FileManager.createTmpFile(page.activity, "mp3").getFile();
        assertEquals(1, page.call("getAudioDuration", "{\"path\":\"" + silent.getAbsolutePath() + "\"}").getInt("errCode"));
    }

    @Test
    public void clipboardKeepsWhatThePageSet() throws Exception {
        Page page = Page.launch();
        assertEquals(0, page.call("setClipboardData", "{\"data\":\"复制 me\"}").getInt("errCode"));
        assertEquals("复制 me", page.call("getClipboardData", "{}").getString("data"));
        // Data of one space counts as blank and is rejected.
        assertEquals("入参data为空", page.call("setClipboardData", "{\"data\":\" \"}").getString("errMsg"));
    }
}
