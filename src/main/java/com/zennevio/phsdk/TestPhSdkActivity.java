/*
 * Runs the same camera-and-storage permission flow as PhSdkActivity, then loads a page through
 * BLActivityManage with an empty URL. The params are a JSON object with fixed appAuth and secret
 * fields. View lookup and the back-button wiring happen only inside beginLicence, so nothing is
 * bound until permissions are held. A load failure is only logged and the screen stays open.
 * ListenCallImp parses each received message as a JSON object and branches on its businesstype
 * field.
 */
package com.zennevio.phsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cntrust.com.github.lzyzsd.jsbridge.BridgeWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ph.manage.BLActivityManage;
import ph.listen.SafeCoreListen;

public class TestPhSdkActivity extends Activity {

    /**
     * Null until beginLicence looks it up.
     */
    BridgeWebView webView;

    String title = "";
    String rank = "";

    BLActivityManage blActivityManage;

    private final int REQUEST_CODE_CONTACT = 101;
    /**
     * Counts held permissions out of the two; requestPermission and onRequestPermissionsResult
     * both add to it.
     */
    private int permissionNum = 0;
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            List<String> requestPermissions = new ArrayList<>(Arrays.asList(permissions));
            //移除集合中已经授权了的权限
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.remove(permission);
                    permissionNum++;

                }
            }
            //遍历数组，如果有没有授权的，继续授权
            String[] result = requestPermissions.toArray(new String[requestPermissions.size()]);
            // Both already held, so loading starts without a dialog.
            if (permissionNum > 1) {
                try {
                    beginLicence();
                } catch (Exception e) {
                    // Unlike PhSdkActivity, a failure here does not finish the activity.
                    e.printStackTrace();
                }
            }else{
               requestPermissions(result, REQUEST_CODE_CONTACT);
            }
        } else {
            // Below 6.0 both permissions were granted at install, so loading starts at once.
            try {
                beginLicence();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_CONTACT) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionNum++;
                } else {
                    Toast.makeText(this, "请打开相关权限" + requestCode, Toast.LENGTH_SHORT).show();
                }
            }
            // Worked case: one permission held beforehand (1) plus one granted here makes 2 and
            // loading starts; any denial leaves it below 2.
            if (permissionNum < 2) {
                Toast.makeText(this, "请打开相关权限" + requestCode, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    beginLicence();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; other keys go to the default handling. The null check
        // covers key presses before beginLicence has looked up the view.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_phsdk);
        requestPermission();

    }

    private void beginLicence() {
        webView = findViewById(R.id.webView);
        ImageView btn_left = findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is assigned later in this same beginLicence call, before any click
                // can be delivered.
                blActivityManage.backActivity(rank);
            }
        });
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put throws only for a null key or a non-finite number, so the catch is
            // not expected to run for these string values.
            obj.put("appAuth", "授权码");
            obj.put("secret", "口令");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = obj.toString();
        blActivityManage = new BLActivityManage();
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The URL argument is empty; the page is driven by the JSON params.
        blActivityManage.loadPage(TestPhSdkActivity.this, webView, new ListenCallImp(), "", param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    class ListenCallImp extends SafeCoreListen {

        @Override
        public void received(String s) {
            JSONObject jsonObject;
            try {
                // A payload that is not a JSON object fails the cast, and a missing businesstype
                // makes getString throw; the catch below logs both.
                jsonObject = (JSONObject) new JSONTokener(s).nextValue();
                String businessType = jsonObject.getString("businesstype");
                switch (businessType) {
                    case "103":
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void callSafe(String json) {
            super.callSafe(json);
        }
    }
}
