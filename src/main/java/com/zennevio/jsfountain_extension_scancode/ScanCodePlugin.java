/*
 * Runs a code scan for a script request. handler reads onlyFromCamera and asks for camera
 * permission, the grant listener launches CaptureActivity through ScanCodeContract, and the result
 * callback returns the scanned text or a failure. A denied permission reports failure without
 * launching anything. The onlyFromCamera field carries the flag from handler to the launch.
 */
package com.zennevio.jsfountain_extension_scancode;

import android.Manifest;
import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.permission.PermissionHelper;
import com.zennevio.jsfountain.permission.PermissionListener;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;

import java.util.AbstractMap;
import java.util.HashMap;

public class ScanCodePlugin extends BasePlugin {

    private ActivityResultLauncher<Boolean> activityResultLauncherScanCode;
    private PermissionHelper permissionHelper;
    private Boolean onlyFromCamera;

    public ScanCodePlugin(Activity activity) {
        super(activity);

        permissionHelper = new PermissionHelper(((ComponentActivity) activity), Manifest.permission.CAMERA, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                activityResultLauncherScanCode.launch(onlyFromCamera);
            }

            @Override
            public void onPermissionDeniedOnce() {
                callback.call(generateFailResult("插件所需权限被拒绝"));
            }

            @Override
            public void onPermissionDeniedEver() {
                callback.call(generateFailResult("插件所需权限被拒绝"));
            }
        });
        // Registered in the constructor because AndroidX only allows registration before the
        // activity is started, so the plugin must be created early in the activity's life.
        activityResultLauncherScanCode = ((ComponentActivity) activity).registerForActivityResult(new ScanCodeContract(), new ActivityResultCallback<String>() {
            @Override
            public void onActivityResult(String result) {
                if (result != null) {
                    HashMap<String, Object> resultMap = generateSuccessResult();
                    // On success the scanned text is added under the key result, next to the
                    // standard success fields.
                    resultMap.put("result", result);
                    callback.call(resultMap);
                } else {
                    callback.call(generateFailResult("扫码失败"));
                }
            }
        });
    }

    @Override
    public void handler(AbstractMap<String, Object> input, Callback callback) {
        super.handler(input, callback);

        // Defaults to false when absent, so the scan activity receives hasAlbum true.
        onlyFromCamera = ConvertUtil.toBoolean(input.get("onlyFromCamera"), false);

        permissionHelper.requestPermission(activity);
    }

    @Override
    public String getPluginName() {
        return "scanCode";
    }
}
