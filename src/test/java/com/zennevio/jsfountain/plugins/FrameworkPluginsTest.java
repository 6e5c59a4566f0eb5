/*
 * Tests the framework plugins through Page, checking each JSON answer together with what the
 * plugin did to the activity: intents it started, whether it is finishing, and permission requests
 * it made. A plugin either answers at once through call, or is posted with a callback id and
 * collected with await after the test answers a permission prompt or picks a dialog item.
 * Successful answers carry an errMsg of the plugin name followed by :ok, which the started helper
 * relies on, and the failures checked here carry errCode 1.
 */
package com.zennevio.jsfountain.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;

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
        // ANDROID_ID is set first, so deviceId can be compared with a known value.
        Settings.Secure.putString(page.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c2a");
        JSONObject info = page.call("getSystemInfo", "{}");
        assertEquals(Build.BRAND, info.getString("brand"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.RELEASE, info.getString("version"));
        assertEquals("android", info.getString("platform"));
        assertEquals("9f3c2a", info.getString("deviceId"));
        assertEquals(page.activity.getResources().getDisplayMetrics().widthPixels, info.getInt("screenWidth"));
        // In this test environment the safe area's top inset is 0.
        assertEquals(0, info.getJSONObject("safeArea").getInt("top"));
    }

    @Test
    public void exitAndCloseWebViewAnswerThenFinish() throws Exception {
        Page page = Page.launch();
        // exit must answer before the activity finishes; closeWebView is then checked on a second
        // page opened with a URL.
        assertEquals("exit:ok", page.call("exit", "{}").getString("errMsg"));
        assertTrue(page.activity.isFinishing());
        Page other = Page.open("https://h5.example/b.html");
        assertEquals("closeWebView:ok", other.call("closeWebView", "{}").getString("errMsg"));
        assertTrue(other.activity.isFinishing());
    }

    @Test
    public void getPermissionListGivesBeansWithGrantState() throws Exception {
        Page page = Page.launch();
        // Only CAMERA is granted, so status must be true for the camera entry and false for every
        // other, and every entry needs a non-empty name.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JSONArray permissions = page.call("getPermissionList", "{}").getJSONArray("permissions");
        boolean camera = false;
        for (int i = 0; i < permissions.length(); i++) {
            JSONObject permission = permissions.getJSONObject(i);
            assertFalse(permission.getString("name").isEmpty());
            boolean isCamera = Manifest.permission.CAMERA.equals(permission.getString("id"));
            camera |= isCamera;
            assertEquals(isCamera, permission.getBoolean("status"));
        }
        assertTrue(camera);
    }

    /**
     * Takes the activity's latest permission request, checks it asks for CALL_PHONE, answers it
     * with one granted or denied result under the same request code, then waits for the posted
     * call's answer under callbackId.
     */
    private static JSONObject answerRequest(Page page, String callbackId, boolean grant) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return page.await(callbackId);
    }

    @Test
    public void requestForPermissionAnswersGrantedOrDenied() throws Exception {
        Page page = Page.launch();
        page.post("r1", "requestForPermission", "{\"id\":\"" + Manifest.permission.CALL_PHONE + "\"}");
        assertTrue(answerRequest(page, "r1", true).getBoolean("status"));
        page.post("r2", "requestForPermission", "{\"id\":\"" + Manifest.permission.CALL_PHONE + "\"}");
        assertFalse(answerRequest(page, "r2", false).getBoolean("status"));
        // Once CALL_PHONE is granted, the call answers true at once and, with the started-activity
        // queue cleared just before, must start nothing.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(page.activity).clearNextStartedActivities();
        assertTrue(page.call("requestForPermission", "{\"id\":\"" + Manifest.permission.CALL_PHONE + "\"}").getBoolean("status"));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
        // An NFC id and a missing id both end in errCode 1.
        assertEquals(1, page.call("requestForPermission", "{\"id\":\"android.permission.NFC\"}").getInt("errCode"));
        assertEquals(1, page.call("requestForPermission", "{}").getInt("errCode"));
    }

    /**
     * Asserts the plugin answered "<plugin>:ok" and pops the next started intent, so each use sees
     * the intent its own call started.
     */
    private static Intent started(Page page, String plugin, String data) throws Exception {
        assertEquals(plugin + ":ok", page.call(plugin, data).getString("errMsg"));
        return shadowOf(page.activity).getNextStartedActivity();
    }

    @Test
    public void systemIntentsCarryThePageData() throws Exception {
        Page page = Page.open("https://h5.example/");
        Intent sms = started(page, "sendSms", "{\"phoneNumber\":\"10086\",\"content\":\"hi\"}");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The number travels in an smsto: URI and the message text in the sms_body extra.
        assertEquals(Uri.parse("smsto:10086"), sms.getData());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        Intent dial = started(page, "makePhoneCall", "{\"phoneNumber\":\"12345\"}");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:12345"), dial.getData());
        Intent chooser = started(page, "openBrowser", "{\"url\":\"https://h5.example/a\"}");
        // openBrowser wraps the ACTION_VIEW intent in a chooser, so the view intent is read from
        // EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://h5.example/a"), view.getData());
        Intent share = started(page, "shareTextWithSystem", "{\"text\":\" 文本 \"}");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text keeps its surrounding spaces, while an empty text is rejected further down.
        assertEquals(" 文本 ", share.getStringExtra(Intent.EXTRA_TEXT));

        // The PDF is placed in the tmp folder under the root path, where the file provider can
        // serve it.
        File pdf = new File(FileManager.getRootPath(page.activity) + "/tmp/a.pdf");
        pdf.getParentFile().mkdirs();
        pdf.createNewFile();
        Intent open = started(page, "openFile", "{\"path\":\"" + pdf + "\"}");
        assertEquals("application/pdf", open.getType());
        // The content URI uses the app's fileprovider authority and a root named jsfountain plus
        // optional word characters, then tmp/a.pdf.
        assertTrue(open.getData().toString().matches("content://com\\.zennevio\\.qyt\\.fileprovider/jsfountain\\w*/tmp/a\\.pdf"));
        Intent file = started(page, "shareFileWithSystem", "{\"path\":\"" + pdf + "\"}");
        assertEquals(open.getData(), file.getParcelableExtra(Intent.EXTRA_STREAM));
        // installApk sets the APK MIME type even for a .pdf file, and all three plugins yield the
        // same URI.
        Intent apk = started(page, "installApk", "{\"path\":\"" + pdf + "\"}");
        assertEquals("application/vnd.android.package-archive", apk.getType());
        assertEquals(open.getData(), apk.getData());
        // /sdcard/Download is outside the provider roots, so no URI can be made; the noext file
        // below has no extension and was never created.
        assertEquals("生成Uri失败", page.call("openFile", "{\"path\":\"/sdcard/Download/a.pdf\"}").getString("errMsg"));
        assertEquals(1, page.call("openFile", "{\"path\":\"" + pdf.getParent() + "/noext\"}").getInt("errCode"));
        assertEquals(1, page.call("sendSms", "{\"content\":\"hi\"}").getInt("errCode"));
        assertEquals(1, page.call("shareTextWithSystem", "{\"text\":\"\"}").getInt("errCode"));
        // None of the failing calls may have started an activity.
        assertNull(shadowOf(page.activity).getNextStartedActivity());

        // Both the app and auto-start settings plugins point at this app's package URI.
        Uri self = Uri.parse("package:com.zennevio.qyt");
        assertEquals(self, started(page, "openSystemAppSettings", "{}").getData());
        assertEquals(self, started(page, "openSystemAutoStartSettings", "{}").getData());
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                started(page, "openSystemBatterySettings", "{}").getAction());

        // A device without a dialer, such as a tablet without telephony
        shadowOf(page.activity.getApplication()).checkActivities(true);
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent no
        // activity resolves, and with no dialer the plugin must answer errCode 1.
        assertEquals(1, page.call("makePhoneCall", "{\"phoneNumber\":\"12345\"}").getInt("errCode"));
    }

    @Test
    public void addPhoneContactStartsTheContactEditorAndAnswers() throws Exception {
        Page page = Page.launch();
        // Posted rather than called, because the plugin first shows a dialog asking how to add the
        // contact and answers only after an item is chosen.
        page.post("c1", "addPhoneContact", "{\"firstName\":\"三\",\"lastName\":\"张\","
                + "\"mobilePhoneNumber\":\"13800000000\",\"addressCity\":\"南京\",\"addressStreet\":\"中山路\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("选择添加方式", shadowOf(dialog).getTitle().toString());
        // Clicking item 1 must answer errCode 0 and start ACTION_INSERT_OR_EDIT.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(0, page.await("c1").getInt("errCode"));
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, intent.getAction());
        // The name is lastName then firstName, 张 + 三 = 张三, and the address is city then street, 南京
        // + 中山路 = 南京中山路.
        assertEquals("张三", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000000", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("南京中山路", intent.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
        // A blank firstName fails with errCode 1.
        assertEquals(1, page.call("addPhoneContact", "{\"firstName\":\" \"}").getInt("errCode"));
    }
}
