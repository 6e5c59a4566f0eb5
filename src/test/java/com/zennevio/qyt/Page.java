package com.zennevio.qyt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zennevio.jsfountain.R;
import com.zennevio.jsfountain.WebViewJavascriptBridge;
import com.zennevio.jsfountain.base.DefaultJsFountainActivity;
import com.zennevio.stubs.AndroidKeyStoreProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the H5 page against an activity's real bridge: sends page messages as the page's
 * JavaScript would and reads what the bridge sends back.
 */
public class Page {
    public final Activity activity;
    public final WebView webView;
    private final WebViewJavascriptBridge bridge;
    private final PageWebView shadow;
    private int read;
    private int nextId;

    public Page(Activity activity) {
        this.activity = activity;
        webView = activity.findViewById(R.id.wv);
        shadow = Shadow.extract(webView);
        bridge = (WebViewJavascriptBridge) shadow.getJavascriptInterface(WebViewJavascriptBridge.INTERFACE_NAME);
    }

    /** Starts the app as its launcher does and returns its page. */
    public static Page launch() {
        installKeyStore();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return new Page(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
    }

    /** Opens a DefaultJsFountainActivity screen, which keeps the framework's own plugins. */
    public static Page open(String url) {
        installKeyStore();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultJsFountainActivity.class)
                .putExtra(DefaultJsFountainActivity.KEY_URL, url);
        return new Page(Robolectric.buildActivity(DefaultJsFountainActivity.class, intent).setup().get());
    }

    /** The device's key store, which SharedPreferencesUtil needs, is a host part. */
    public static void installKeyStore() {
        if (Security.getProvider(AndroidKeyStoreProvider.NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    public void post(String message) {
        bridge.postMessage(message);
    }

    /** Calls a plugin and returns its first answer, waiting up to a few seconds for it. */
    public JSONObject call(String handlerName, String dataJson) throws JSONException {
        String callbackId = "cb" + (++nextId);
        post(callbackId, handlerName, dataJson);
        return await(callbackId);
    }

    /** Posts a page call as the page's JavaScript would; its answers are read with await(callbackId). */
    public void post(String callbackId, String handlerName, String dataJson) {
        post("{\"handlerName\":\"" + handlerName + "\",\"data\":" + dataJson + ",\"callbackId\":\"" + callbackId + "\"}");
        idle();
    }

    public JSONObject await(String callbackId) throws JSONException {
        for (int i = 0; i < 100; i++) {
            for (JSONObject message : messages()) {
                if (callbackId.equals(message.optString("responseId"))) {
                    return message.getJSONObject("responseData");
                }
            }
            settle(50);
        }
        return null;
    }

    /** Every message the bridge has sent to the page so far. */
    public List<JSONObject> messages() throws JSONException {
        idle();
        List<JSONObject> messages = new ArrayList<>();
        for (String script : shadow.scripts) {
            messages.add(parse(script));
        }
        return messages;
    }

    /** Messages sent since the last call. */
    public List<JSONObject> newMessages() throws JSONException {
        List<JSONObject> all = messages();
        List<JSONObject> fresh = new ArrayList<>(all.subList(read, all.size()));
        read = all.size();
        return fresh;
    }

    public static JSONObject parse(String script) throws JSONException {
        String prefix = WebViewJavascriptBridge.JS_RECEIVER;
        return new JSONObject(script.substring(prefix.length(), script.length() - 2));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets other threads (HTTP, database) work, then runs what they posted to the main thread. */
    public static void settle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idle();
    }
}
