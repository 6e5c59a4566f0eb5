/*
 * Opens the SDK's PhSdkActivity with a url and a params string from the web caller, and can pass
 * that activity's result back. The constructor registers an activity-result launcher on the host
 * activity. handler validates the input, records needCallback and launches the activity, and the
 * launcher callback reads RESULT_SUCCESS and RESULT_DATA from the returned intent. When
 * needCallback is false, the caller gets an immediate success instead.
 */
package com.zennevio.qyt.plugin;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.phsdk.PhSdkActivity;
import com.zennevio.phsdk.PhSdkContract;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * 企业通打开普华SDK页面
 */
public class QytOpenPhWebViewPlugin extends BasePlugin {

    private ActivityResultLauncher<Intent> activityResultLauncherPhSdk;

    public QytOpenPhWebViewPlugin(Activity activity) {
        super(activity);
        // The host activity must be a ComponentActivity, and the launcher is registered during
        // construction because AndroidX expects result launchers to be registered before the
        // activity is started.
        activityResultLauncherPhSdk = ((ComponentActivity)activity).registerForActivityResult(new PhSdkContract(), new ActivityResultCallback<Intent>() {
            @Override
            public void onActivityResult(Intent intent) {
                // The field is read when the result arrives, so it holds the value set by the most
                // recent handler call.
                if (needCallback) {
                    if (intent != null) {
                        // SDK执行成功/失败
                        boolean success = intent.getBooleanExtra("RESULT_SUCCESS", false);
                        if (success) {// 执行成功
                            HashMap<String, Object> result = generateSuccessResult();
                            result.put("data", intent.getStringExtra("RESULT_DATA"));
                            callback.call(result);
                        } else {// 执行失败
                            callback.call(generateFailResult(intent.getStringExtra("RESULT_DATA")));
                        }
                    } else {// SDK返回结果异常
                        callback.call(generateFailResult("普华业务流程执行失败"));
                    }
                }
            }
        });
    }

    /** 是否回调 */
    private boolean needCallback;

    @Override
    public void handler(AbstractMap<String, Object> params, Callback callback) {
        super.handler(params, callback);
        // Only the presence of each key is checked; the values are cast directly, so url and
        // params must be strings and needCallback a boolean.
        if (!params.containsKey("url")) {
            callback.call(generateFailResult("入参url为空"));
            return;
        }
        String url = (String) params.get("url");
        if (!params.containsKey("params")) {
            callback.call(generateFailResult("入参params为空"));
            return;
        }
        String params1 = (String) params.get("params");
        if (!params.containsKey("needCallback")) {
            callback.call(generateFailResult("入参needCallback为空"));
            return;
        }
        needCallback = (boolean) params.get("needCallback");
        Intent intent = new Intent(activity, PhSdkActivity.class);
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_PARAMS", params1);
        intent.putExtra("KEY_NEED_CALLBACK", needCallback);
        activityResultLauncherPhSdk.launch(intent);
        // Without needCallback the caller is answered right after launch, and the later activity
        // result is ignored.
        if (!needCallback) {
            callback.call(generateSuccessResult());
        }
    }

    @Override
    public String getPluginName() {
        return "openPhWebView";
    }

}
