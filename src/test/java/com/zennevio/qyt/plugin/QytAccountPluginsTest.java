/*
 * Checks the app's account plugins against a MockWebServer that stands for the API server. The
 * plugins cover saving tokens and fetching the user or company record, reading the user back,
 * getting an authorization code, and clearing cookies. Each test points Api.API_SERVER at a fresh
 * server before launching the app and queues the server's answers. It then calls a plugin through
 * Page and checks both the answer and the request the plugin sent.
 */
package com.zennevio.qyt.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.webkit.CookieManager;

import com.zennevio.jsfountain.permission.PermissionManager;
import com.zennevio.jsfountain.utils.LogUtil;
import com.zennevio.jsfountain.utils.SharedPreferencesUtil;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Page;
import com.zennevio.qyt.common.Api;
import com.zennevio.qyt.common.SpKey;
import com.zennevio.qyt.utils.SecurityUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowApplication;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(AppTestRunner.class)
public class QytAccountPluginsTest {

    private final MockWebServer server = new MockWebServer();
    private Page page;

    @Before
    public void start() throws Exception {
        server.start();
        // The address is set before launch so the plugins' requests reach this server.
        Api.API_SERVER = server.url("/").toString();
        page = Page.launch();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** The server's side of the contract: AES with SecurityUtil's key and mode, then Base64. */
    private static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(SecurityUtil.AES_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SecurityUtil.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Reads a value a plugin saved; null when the key is absent.
     */
    private String stored(String key) {
        return SharedPreferencesUtil.getString(page.activity, null, key, null);
    }

    private RecordedRequest request() throws InterruptedException {
        // Waits up to one second and returns null if the plugin sent nothing.
        return server.takeRequest(1, TimeUnit.SECONDS);
    }

    @Test
    public void appStartsWithItsPluginsAndSetsUpTheMainProcessOnly() throws Exception {
        for (String api : new String[]{"saveToken", "getUserInfo", "auth", "clearCookie", "loginBySfb", "openPhWebView",
                "jPushInit", "realNameAuth", "realFaceAuth", "onJPushMessageReceived", "onJPushMessageClicked"}) {
            // The API name is the assertion message, so a failure names the missing plugin.
            assertTrue(api, page.call("canIUse", "{\"api\":\"" + api + "\"}").getBoolean("can"));
        }
        // Application start in the main process registers permission beans and lets LogUtil save
        // logs to files.
        assertNotNull(PermissionManager.getInstance().getPermissionBean(Manifest.permission.CAMERA));
        LogUtil.d("test", "saved", true);
        assertFalse(LogUtil.getLogPaths().isEmpty());

        String mainProcess = page.activity.getPackageName();
        // Clearing the beans and rerunning onCreate under the :pushcore process name shows that
        // start-up leaves them unset outside the main process. The finally block restores the name
        // for later code.
        PermissionManager.getInstance().setPermissionBeans(null);
        ShadowApplication.setProcessName(mainProcess + ":pushcore");
        try {
            page.activity.getApplication().onCreate();
            assertNull(PermissionManager.getInstance().getPermissionBean(Manifest.permission.CAMERA));
        } finally {
            ShadowApplication.setProcessName(mainProcess);
        }
    }

    @Test
    public void saveTokenStoresTheUserAndItsDecryptedInfo() throws Exception {
        // With user_type 0, the plugin fetches /auth/app/userinfo with the access token as a
        // Bearer header. It stores the decrypted body under DATA_FOR_PH and the refresh token
        // under REFRESH_TOKEN.
        server.enqueue(new MockResponse().setBody(encrypt("{\"name\":\"张三\"}")));
        JSONObject answer = page.call("saveToken", "{\"user_id\":\"u1\",\"user_name\":\"张三\",\"login_name\":\"zs\","
                + "\"user_type\":0,\"access_token\":\"t1\",\"refresh_token\":\"r1\"}");
        assertEquals(0, answer.getInt("errCode"));
        RecordedRequest request = request();
        assertEquals("/auth/app/userinfo", request.getPath());
        assertEquals("Bearer t1", request.getHeader("Authorization"));
        assertEquals("{\"name\":\"张三\"}", stored(SpKey.DATA_FOR_PH));
        assertEquals("r1", stored(SpKey.REFRESH_TOKEN));

        JSONObject user = page.call("getUserInfo", "{}");
        assertEquals("u1", user.getString("user_id"));
        assertEquals("张三", user.getString("user_name"));
        assertEquals("zs", user.getString("login_name"));
        // A user_type saved as the number 0 comes back as the string "0".
        assertEquals("0", user.getString("user_type"));
    }

    @Test
    public void saveTokenAsksByUserTypeAndAnswersServerErrors() throws Exception {
        server.enqueue(new MockResponse().setBody(encrypt("{\"company\":\"c\"}")));
        // A user_type of "1" fetches /auth/app/cominfo instead.
        assertEquals(0, page.call("saveToken", "{\"user_type\":\"1\",\"access_token\":\"t2\"}").getInt("errCode"));
        RecordedRequest request = request();
        assertEquals("/auth/app/cominfo", request.getPath());
        assertEquals("Bearer t2", request.getHeader("Authorization"));
        assertEquals("{\"company\":\"c\"}", stored(SpKey.DATA_FOR_PH));

        // Any other type is answered with an error message ending with that type. The user_id is
        // still stored, and no request is sent, so the request count stays 1.
        JSONObject unknown = page.call("saveToken", "{\"user_type\":\"2\",\"user_id\":\"u2\"}");
        assertEquals("未知用户类型:2", unknown.getString("errMsg"));
        assertEquals("u2", stored(SpKey.USER_ID));
        assertEquals(1, server.getRequestCount());

        // A failed response's body becomes errMsg, and with no body the message carries the status
        // code. A body that does not decrypt gives a separate fixed message. With the server down,
        // the call still answers errCode 1.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("令牌已过期"));
        assertEquals("令牌已过期", page.call("saveToken", "{\"user_type\":\"0\"}").getString("errMsg"));
        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals("请求失败:404", page.call("saveToken", "{\"user_type\":\"1\"}").getString("errMsg"));
        server.enqueue(new MockResponse().setBody("not encrypted"));
        assertEquals("解码异常", page.call("saveToken", "{\"user_type\":\"0\"}").getString("errMsg"));
        server.shutdown();
        assertEquals(1, page.call("saveToken", "{\"user_type\":\"0\"}").getInt("errCode"));
    }

    @Test
    public void authAnswersTheCodeForTheClient() throws Exception {
        // The stored access token is sent as a query parameter next to client_id, and the code and
        // expiresIn from the JSON reply are passed back.
        SharedPreferencesUtil.put(page.activity, null, SpKey.ACCESS_TOKEN, "t1");
        server.enqueue(new MockResponse().setBody("{\"requestCode\":\"code1\",\"expiresIn\":7200}"));
        JSONObject answer = page.call("auth", "{\"clientId\":\"app1\"}");
        assertEquals("code1", answer.getString("code"));
        assertEquals(7200, answer.getLong("expiresIn"));
        RecordedRequest request = request();
        assertEquals("/auth/app/authorize", request.getRequestUrl().encodedPath());
        assertEquals("app1", request.getRequestUrl().queryParameter("client_id"));
        assertEquals("t1", request.getRequestUrl().queryParameter("access_token"));
        assertEquals("Basic YXBwMTphcHAx", request.getHeader("Authorization"));

        // A blank clientId is rejected before any request. A non-JSON error body gives a fixed
        // format-error message rather than the body itself.
        assertEquals("入参clientId为空", page.call("auth", "{\"clientId\":\" \"}").getString("errMsg"));
        server.enqueue(new MockResponse().setResponseCode(502).setBody("Bad Gateway"));
        assertEquals("获取授权码请求失败:response格式错误", page.call("auth", "{\"clientId\":\"app1\"}").getString("errMsg"));
    }

    @Test
    public void clearCookieClearsTheWebViewsCookies() throws Exception {
        // The cookie set for the server's URL is gone after clearCookie, and hasCookies turns
        // false.
        CookieManager.getInstance().setCookie(server.url("/").toString(), "session=1");
        assertTrue(CookieManager.getInstance().hasCookies());
        assertEquals(0, page.call("clearCookie", "{}").getInt("errCode"));
        assertFalse(CookieManager.getInstance().hasCookies());
    }
}
