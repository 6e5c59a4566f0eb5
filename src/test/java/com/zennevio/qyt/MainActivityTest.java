/*
 * Drives the main activity through Page, which posts bridge messages as the H5 page would and
 * reads the bridge's replies. The tests cover the entry page load, calls in both directions,
 * plugin lookup, toasts and per-sandbox storage. Each test launches the app anew. In the answers
 * checked here, errCode 0 marks success and 1 marks failure.
 */
package com.zennevio.qyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensTheEntryPageWithThePlugins() throws Exception {
        Page page = Page.launch();
        assertEquals(BuildConfig.H5_INDEX, shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());
        assertEquals(0, page.call("getSystemInfo", "{}").getInt("errCode"));
    }

    @Test
    public void pageCallsAndNativeCallsGoBothWays() throws Exception {
        Page page = Page.launch();
        // The nested object with a null list item checks that any JSON data passes through the
        // bridge; an unknown handler answers errCode 1.
        JSONObject answer = page.call("canIUse", "{\"api\":\"showToast\",\"nested\":{\"list\":[1,null]}}");
        assertEquals(0, answer.getInt("errCode"));
        assertEquals(1, page.call("noSuchPlugin", "{}").getInt("errCode"));

        List<HashMap<String, Object>> responses = new ArrayList<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("n", 1);
        // callJs runs on another thread, so the loop polls up to 100 times, 20 ms apart, for the
        // message it sends to pageHandler.
        new Thread(() -> ((MainActivity) page.activity).callJs("pageHandler", params, responses::add)).start();
        JSONObject sent = null;
        for (int i = 0; i < 100 && sent == null; i++) {
            Page.settle(20);
            for (JSONObject message : page.messages()) {
                if ("pageHandler".equals(message.optString("handlerName"))) {
                    sent = message;
                }
            }
        }
        assertEquals(1, sent.getJSONObject("data").getInt("n"));
        // Answering with responseId set to that callbackId routes the reply to the native
        // callback, which adds it to responses.
        page.post("{\"responseId\":\"" + sent.getString("callbackId") + "\",\"responseData\":{\"ok\":true}}");
        assertEquals(true, responses.get(0).get("ok"));
    }

    @Test
    public void canIUseNamesRegisteredPlugins() throws Exception {
        Page page = Page.launch();
        assertTrue(page.call("canIUse", "{\"api\":\"setStorage\"}").getBoolean("can"));
        assertTrue(page.call("canIUse", "{\"api\":\"onAppBackPressed\"}").getBoolean("can"));
        assertFalse(page.call("canIUse", "{\"api\":\"noSuchPlugin\"}").getBoolean("can"));
        // A blank api name is an error rather than a false answer.
        assertEquals(1, page.call("canIUse", "{\"api\":\" \"}").getInt("errCode"));
    }

    @Test
    public void showToastShowsTheTitle() throws Exception {
        Page page = Page.launch();
        assertEquals(0, page.call("showToast", "{\"title\":\"你好\",\"duration\":3000}").getInt("errCode"));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // An empty title fails with errCode 1.
        assertEquals(1, page.call("showToast", "{\"title\":\"\"}").getInt("errCode"));
    }

    @Test
    public void storageKeepsValuesPerSandbox() throws Exception {
        Page page = Page.launch();
        // Finishing the page load sets the current sandbox. getSandbox then reports it, and
        // setStorage and getStorage use it when no sandbox is given.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, BuildConfig.H5_INDEX);
        assertEquals("server_example_9085", page.call("getSandbox", "{}").getString("sandbox"));
        assertEquals(0, page.call("setStorage", "{\"key\":\"k\",\"value\":\" v \"}").getInt("errCode"));
        assertEquals(0, page.call("setStorage", "{\"key\":\"k\",\"value\":\"other\",\"sandbox\":\"s2\"}").getInt("errCode"));
        // The value comes back with its spaces kept, while the same key holds a separate value in
        // sandbox s2.
        assertEquals(" v ", page.call("getStorage", "{\"key\":\"k\"}").getString("value"));
        assertEquals("other", page.call("getStorage", "{\"key\":\"k\",\"sandbox\":\"s2\"}").getString("value"));
        // A setStorage call with no value fails.
        assertEquals(1, page.call("setStorage", "{\"key\":\"k\"}").getInt("errCode"));
    }
}
