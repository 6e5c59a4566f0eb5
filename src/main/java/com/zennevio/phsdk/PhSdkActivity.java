/*
 * Hosts a BridgeWebView page that BLActivityManage loads with the URL and params from the
 * launching intent, once camera and storage permission are both held. onCreate reads the extras,
 * wires the back button and calls requestPermission. Both the direct path and the grant callback
 * end in beginLicence. permissionNum is the state those two paths share. When KEY_NEED_CALLBACK
 * was set, ListenCallImp.received puts the page's JSON under RESULT_DATA with RESULT_SUCCESS true,
 * sets RESULT_OK and finishes.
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

import ph.manage.BLActivityManage;
import ph.listen.SafeCoreListen;

public class PhSdkActivity extends Activity {

    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_PARAMS = "KEY_PARAMS";

    /**
     * 是否需要返回数据
     */
    public static final String KEY_NEED_CALLBACK = "KEY_NEED_CALLBACK";

    /**
     * 结果RESULT_DATA：返回的参数
     */
    public static final String RESULT_DATA = "RESULT_DATA";

    /**
     * 结果RESULT_SUCCESS：操作是否成功
     */
    public static final String RESULT_SUCCESS = "RESULT_SUCCESS";

    /**
     * Looked up in onCreate before any permission check, so the back key can use it even if
     * loading never starts.
     */
    BridgeWebView webView;

    /**
     * Replaced by the intent extras in onCreate; getStringExtra gives null for a missing key, so
     * these can end up null.
     */
    private String url = "";
    private String params = "";
    private boolean needCallback = false;

    String rank = "";

    /**
     * Stays null until beginLicence runs, which decides what the top-left button does.
     */
    BLActivityManage blActivityManage;

    private final int REQUEST_CODE_CONTACT = 101;
    /**
     * Counts how many of the two requested permissions are held; 2 means loading may start.
     */
    private int permissionNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_phsdk);
        webView = findViewById(R.id.webView);
        // Each load goes to the network instead of reusing cached pages.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        ImageView btn_left = findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the page is loaded there is no manager yet, so the button simply closes
                // the screen.
                if (blActivityManage != null)
                    blActivityManage.backActivity(rank);
                else
                    finish();
            }
        });
        if (getIntent() != null) {
            url = getIntent().getStringExtra(KEY_URL);
            params = getIntent().getStringExtra(KEY_PARAMS);
            // Defaults to false, in which case received never sets a result or finishes.
            needCallback = getIntent().getBooleanExtra(KEY_NEED_CALLBACK, false);
        }
        // The page is loaded only from inside the permission flow, never directly from onCreate.
        requestPermission();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed here: the web history is walked back first, and the
        // activity finishes once there is none. Other keys go to the default handling.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_CONTACT) {
            for (int i = 0; i < permissions.length; i++) {
                // The length guard treats an empty result array as not granted.
                if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionNum++;
                } else {
                    Toast.makeText(this, "请打开相关权限" + requestCode, Toast.LENGTH_SHORT).show();
                }
            }
            // Worked case: camera already held gives 1 from requestPermission; granting storage
            // here makes 2 and loading starts. If storage is denied the count stays 1, two toasts
            // show and the page is never loaded.
            if (permissionNum < 2) {
                Toast.makeText(this, "请打开相关权限" + requestCode, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    beginLicence();
                } catch (Exception e) {
                    // A page that cannot be loaded closes the screen, which the caller gets as a
                    // failure.
                    e.printStackTrace();
                    finish();
                }
            }
        }
    }


    /**
     * Only passes through to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            List<String> requestPermissions = new ArrayList<>(Arrays.asList(permissions));
            //移除集合中已经授权了的权限
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    // Already granted permissions are dropped so the system dialog asks only for
                    // missing ones.
                    requestPermissions.remove(permission);
                    permissionNum++;
                }
            }
            //遍历数组，如果有没有授权的，继续授权
            String[] result = requestPermissions.toArray(new String[requestPermissions.size()]);
            // More than 1 means both were already held, so no dialog is shown.
            if (permissionNum > 1) {
                try {
                    beginLicence();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                requestPermissions(result, REQUEST_CODE_CONTACT);
            }
        } else {
            // Below 6.0 both permissions were granted at install, so loading starts at once.
            try {
                beginLicence();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    private void beginLicence() {
        // The field is set before loadPage so the back button can use the manager from then on.
        blActivityManage = new BLActivityManage();
        blActivityManage.loadPage(PhSdkActivity.this, webView, handleSafeCoreListen(), url, params);
    }

    /**
     * 返回监听器
     */
    protected SafeCoreListen handleSafeCoreListen() {
        return new ListenCallImp();
    }


    class ListenCallImp extends SafeCoreListen {

        @Override
        public void received(String json) {
            // With needCallback false the JSON is ignored and the screen stays open.
            if (needCallback) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_DATA, json);
                intent.putExtra(RESULT_SUCCESS, true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void callSafe(String json) {
            super.callSafe(json);
        }
    }

}
