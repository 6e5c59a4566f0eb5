/*
 * Links a WebView page to native plugins by passing JSON messages both ways. Page text arrives in
 * postMessage on the JavaBridge thread and is moved to the main thread. handleMessage then either
 * settles a waiting native callback by responseId or hands the request to a registered plugin,
 * whose replies go through respond. Both callJs and respond build messages for send, which wraps
 * each one in a call to the page receiver and runs it on the UI thread. toMap and toJava turn
 * incoming JSON into nested HashMap and List values, and responseCallbacks is shared between
 * threads.
 */
package com.zennevio.jsfountain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * H5页面与原生插件之间的桥。
 * <p>
 * 页面调用原生：{@code JsFountainNative.postMessage(JSON.stringify({handlerName, data, callbackId}))}，
 * 插件的每次回调以 {@code {responseId: callbackId, responseData: {...}}} 发回页面。
 * 原生调用页面：{@code {handlerName, data, callbackId}} 发给页面，页面以
 * {@code postMessage(JSON.stringify({responseId: callbackId, responseData}))} 应答。
 * 发给页面的消息都交给 {@code window.WebViewJavascriptBridge._handleMessageFromNative(message)}。
 */
public class WebViewJavascriptBridge {
    public static final String INTERFACE_NAME = "JsFountainNative";
    /**
     * If the page has not defined window.WebViewJavascriptBridge, the && stops there and the
     * message is dropped without a script error; send appends the JSON and closes the call with
     * ");".
     */
    public static final String JS_RECEIVER = "window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromNative(";

    private final Activity activity;
    private final WebView webView;
    /**
     * Read only on the UI thread in handleMessage and keyed by the handlerName the page sends.
     */
    private final Map<String, Plugin> plugins = new HashMap<>();
    /**
     * callJs may add from any thread while handleMessage removes on the UI thread; removal on the
     * first reply means each callback fires at most once.
     */
    private final Map<String, Callback> responseCallbacks = new ConcurrentHashMap<>();
    /**
     * incrementAndGet starts at 1, so ids run "native_cb_1", "native_cb_2" and so on.
     */
    private final AtomicLong uniqueId = new AtomicLong();

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public WebViewJavascriptBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Only methods marked @JavascriptInterface, here postMessage, are reachable from the page
        // as JsFountainNative.postMessage.
        webView.addJavascriptInterface(this, INTERFACE_NAME);
    }

    /**
     * 同名插件以最后注册的为准
     */
    public void registerPlugin(String name, Plugin plugin) {
        plugins.put(name, plugin);
    }

    /**
     * 调用页面注册的handler，可在任意线程调用；页面的应答交给callback
     */
    public void callJs(String handlerName, HashMap<String, Object> parameters, Callback callback) {
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            // A null map becomes {}, so the page always receives a data object.
            message.put("data", parameters == null ? new JSONObject() : new JSONObject(parameters));
            if (callback != null) {
                String callbackId = "native_cb_" + uniqueId.incrementAndGet();
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面发来的消息（在JavaBridge线程上），插件在主线程上处理
     */
    @JavascriptInterface
    public void postMessage(String message) {
        // Plugins may touch views, so every request and reply is handled on the main thread, one
        // at a time in arrival order.
        activity.runOnUiThread(() -> handleMessage(message));
    }

    private void handleMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // A message that carries responseId is a reply to callJs; an unknown or already used
            // id is ignored.
            if (json.has("responseId")) {
                Callback responseCallback = responseCallbacks.remove(json.getString("responseId"));
                if (responseCallback != null) {
                    // A missing or non-object responseData becomes an empty map.
                    responseCallback.call(toMap(json.optJSONObject("responseData")));
                }
                return;
            }

            String handlerName = json.optString("handlerName");
            // With no callbackId the id is null, and respond then drops every reply, so the
            // request gets no answer.
            String callbackId = json.optString("callbackId", null);
            Callback callback = result -> respond(callbackId, result);
            Plugin plugin = plugins.get(handlerName);
            // For example, handlerName "scan" with no such plugin replies {errCode: 1, errMsg:
            // "scan:未注册的插件"}; a missing handlerName looks up "".
            if (plugin == null) {
                HashMap<String, Object> result = new HashMap<>();
                result.put("errCode", 1);
                result.put("errMsg", handlerName + ":未注册的插件");
                callback.call(result);
                return;
            }
            // Missing data reaches the plugin as an empty map, never as null.
            plugin.handler(toMap(json.optJSONObject("data")), callback);
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the page gets no reply.
            e.printStackTrace();
        }
    }

    private void respond(String callbackId, HashMap<String, Object> result) {
        if (callbackId == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("responseId", callbackId);
            // A null result is sent as {}.
            message.put("responseData", result == null ? new JSONObject() : new JSONObject(result));
            send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void send(JSONObject message) {
        // For example, {"responseId":"7"} yields a script ending in
        // _handleMessageFromNative({"responseId":"7"});
        String script = JS_RECEIVER + message + ");";
        // evaluateJavascript must run on the UI thread; runOnUiThread runs at once if already
        // there and posts otherwise.
        activity.runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }

    private static HashMap<String, Object> toMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        if (json != null) {
            // names() returns null for an empty object, which the loop condition guards.
            JSONArray names = json.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String name = names.getString(i);
                map.put(name, toJava(json.get(name)));
            }
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        // The JSON null marker becomes Java null, so plugins see null values instead of the
        // sentinel.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through unchanged.
        return value;
    }
}
