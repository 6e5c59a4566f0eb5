/*
 * Tests the app's JS bridge plugins for the login app, the signing page, push messages and the
 * identity checks, under Robolectric. JUnit runs start() before each test, so every test gets a
 * new Page. A test calls a plugin directly with call, or sends it with post under an id whose
 * answer await returns later. Meanwhile the test plays the other party with Robolectric shadows:
 * it registers activities, returns activity results, sends broadcasts and starts a service.
 */
package com.zennevio.qyt.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zennevio.phsdk.PhSdkActivity;
import com.zennevio.phsdk.R;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Page;
import com.zennevio.qyt.plugin.jpush.MyService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import cn.jpush.android.service.JPushMessageReceiver;
import cntrust.com.github.lzyzsd.jsbridge.BridgeWebView;
import ph.manage.BLActivityManage;

@RunWith(AppTestRunner.class)
public class QytSdkPluginsTest {

    private Page page;

    @Before
    public void start() {
        page = Page.launch();
    }

    /**
     * Returns the data of the first message from newMessages whose handlerName matches, or null; a
     * null makes the caller's next getString throw, which fails the test.
     */
    private JSONObject event(String handlerName) throws Exception {
        for (JSONObject message : page.newMessages()) {
            if (handlerName.equals(message.optString("handlerName"))) {
                return message.getJSONObject("data");
            }
        }
        return null;
    }

    @Test
    public void loginBySfbOpensTheLoginAppAndAnswersItsTicket() throws Exception {
        // With activity checking on, Robolectric's startActivity throws when nothing resolves the
        // intent, so before the login app is registered the plugin reports it as not installed.
        shadowOf(page.activity.getApplication()).checkActivities(true);
        assertEquals("登录失败：未安装苏服办App", page.call("loginBySfb", "{}").getString("errMsg"));

        ComponentName loginApp = new ComponentName("cn.gov.jszwfw.sfb", "cn.gov.jszwfw.sfb.AuthorizeActivity");
        IntentFilter scheme = new IntentFilter(Intent.ACTION_VIEW);
        scheme.addCategory(Intent.CATEGORY_DEFAULT);
        scheme.addDataScheme("jsscheme");
        // Registering the login app's activity with a VIEW filter for the jsscheme scheme lets the
        // next launch resolve.
        shadowOf(page.activity.getPackageManager()).addActivityIfNotPresent(loginApp);
        shadowOf(page.activity.getPackageManager()).addIntentFilterForActivity(loginApp, scheme);
        page.post("l1", "loginBySfb", "{\"appName\":\"qyt\"}");
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        // The appName given in the request comes back as packageName in the launched URI, qyt
        // here.
        assertTrue(started.getDataString().startsWith("jsscheme://jszwfw/authorized?packageName=qyt&imageIcon=http"));
        // Plays the login app answering: code 200 with a ticket resolves callback l1 with that
        // ticket.
        page.activity.sendBroadcast(new Intent("jsscheme.jszwfw.authorized").putExtra("code", "200").putExtra("ticket", "tk1"));
        assertEquals("tk1", page.await("l1").getString("ticket"));

        page.post("l2", "loginBySfb", "{}");
        page.activity.sendBroadcast(new Intent("jsscheme.jszwfw.authorized").putExtra("code", "401"));
        // Code 401 fails with the code appended to the message.
        assertEquals("登录失败：code401", page.await("l2").getString("errMsg"));
    }

    @Test
    public void openPhWebViewAnswersWhatTheSigningPageSends() throws Exception {
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.post("p1", "openPhWebView", "{\"url\":\"https://sign.test/page\",\"params\":\"{\\\"doc\\\":1}\",\"needCallback\":true}");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(PhSdkActivity.class.getName(), started.intent.getComponent().getClassName());
        // Builds and starts the signing screen from the very intent the plugin started, as the
        // system would.
        PhSdkActivity ph = Robolectric.buildActivity(PhSdkActivity.class, started.intent).setup().get();
        BridgeWebView webView = ph.findViewById(R.id.webView);
        // params is URL-encoded into a query parameter: {"doc":1} becomes %7B%22doc%22%3A1%7D
        // after ?params=.
        assertEquals("https://sign.test/page?params=%7B%22doc%22%3A1%7D", shadowOf(webView).getLastLoadedUrl());

        ((BLActivityManage.Page) shadowOf(webView).getJavascriptInterface(BLActivityManage.JS_NAME)).callSafe("{\"signed\":true}");
        // With needCallback true, the page's callSafe call finishes the screen.
        assertTrue(ph.isFinishing());
        // Hands the screen's result code and intent back to the caller as its activity result,
        // which answers p1 with the page's string unchanged.
        shadowOf(page.activity).receiveResult(started.intent, shadowOf(ph).getResultCode(), shadowOf(ph).getResultIntent());
        JSONObject answer = page.await("p1");
        assertEquals(0, answer.getInt("errCode"));
        assertEquals("{\"signed\":true}", answer.getString("data"));
    }

    @Test
    public void openPhWebViewNeedsItsInputsAndReportsACancelledPage() throws Exception {
        // Inputs are checked in the order url, params, needCallback, each absence with its own
        // message; with all three, call answers errCode 0 right away.
        assertEquals("入参url为空", page.call("openPhWebView", "{}").getString("errMsg"));
        assertEquals("入参params为空", page.call("openPhWebView", "{\"url\":\"u\"}").getString("errMsg"));
        assertEquals("入参needCallback为空", page.call("openPhWebView", "{\"url\":\"u\",\"params\":\"p\"}").getString("errMsg"));
        assertEquals(0, page.call("openPhWebView", "{\"url\":\"u\",\"params\":\"p\",\"needCallback\":false}").getInt("errCode"));
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent noCallback = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        PhSdkActivity ph = Robolectric.buildActivity(PhSdkActivity.class, noCallback).setup().get();
        BridgeWebView webView = ph.findViewById(R.id.webView);
        ((BLActivityManage.Page) shadowOf(webView).getJavascriptInterface(BLActivityManage.JS_NAME)).callSafe("{}");
        // With needCallback false, callSafe leaves the screen open; the back key finishes it,
        // volume up does not.
        assertFalse(ph.isFinishing());
        ph.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(ph.isFinishing());
        ph.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ph.isFinishing());

        page.post("p2", "openPhWebView", "{\"url\":\"u\",\"params\":\"p\",\"needCallback\":true}");
        Intent started = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data answers p2 with the failure message.
        shadowOf(page.activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("普华业务流程执行失败", page.await("p2").getString("errMsg"));
    }

    @Test
    public void jPushInitAnswersTheRegistrationIdAndPassesNotificationsToThePage() throws Exception {
        String registrationId = page.call("jPushInit", "{}").getString("registrationID");
        assertFalse(registrationId.isEmpty());
        // A second init gives the same id, because the id is kept in preferences once made.
        assertEquals(registrationId, page.call("jPushInit", "{}").getString("registrationID"));

        page.newMessages();
        Intent push = new Intent().putExtra(JPushMessageReceiver.EXTRA_TITLE, "通知")
                .putExtra(JPushMessageReceiver.EXTRA_CONTENT, "内容").putExtra(JPushMessageReceiver.EXTRA_EXTRAS, "{\"id\":7}");
        // Delivers the push by starting MyService with it as the start command.
        Robolectric.buildService(MyService.class, push).create().startCommand(0, 1);
        // Page.idle runs before each search so that the work the push set off can reach the page
        // first.
        Page.idle();
        JSONObject received = event("onJPushMessageReceived");
        assertEquals("通知", received.getString("title"));
        assertEquals("内容", received.getString("content"));
        assertEquals("{\"id\":7}", received.getString("extras"));

        NotificationManager manager = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // Sending the notification's content intent plays a tap on it, which the page sees as
        // onJPushMessageClicked.
        shown.contentIntent.send();
        Page.idle();
        assertEquals("内容", event("onJPushMessageClicked").getString("content"));
    }

    @Test
    public void realNameAndFaceAuthNeedNameAndCardId() throws Exception {
        // For the first 17 digits the weighted sum is 167, 167 % 11 is 2, and the check table
        // gives X there, so this number passes; ending it in 1 instead fails the check digit.
        String person = "\"name\":\"张三\",\"cardId\":\"11010519491231002X\"";
        assertEquals(0, page.call("realNameAuth", "{" + person + "}").getInt("errCode"));
        assertEquals("实名认证失败:身份证号校验失败",
                page.call("realNameAuth", "{\"name\":\"张三\",\"cardId\":\"110105194912310021\"}").getString("errMsg"));
        assertFalse(page.call("realFaceAuth", "{" + person + ",\"mobile\":\"13800000000\"}").getString("token").isEmpty());
        // A four-digit number fails the 18-character format test before any check digit is
        // computed.
        assertEquals("实人认证失败:身份证号格式错误",
                page.call("realFaceAuth", "{\"name\":\"张三\",\"cardId\":\"1234\"}").getString("errMsg"));
        for (String plugin : new String[]{"realNameAuth", "realFaceAuth"}) {
            // A name of only a space counts as empty for both plugins, as does a missing cardId.
            assertEquals("入参name为空", page.call(plugin, "{\"name\":\" \",\"cardId\":\"11010519491231002X\"}").getString("errMsg"));
            assertEquals("入参cardId为空", page.call(plugin, "{\"name\":\"张三\"}").getString("errMsg"));
        }
    }
}
