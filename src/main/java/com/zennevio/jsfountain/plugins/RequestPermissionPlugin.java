/*
 * Handles "requestForPermission". It looks up the permission id through a PermissionHelper and
 * replies at once if the permission is already granted. Otherwise it starts a request whose
 * outcome arrives later through a PermissionListener. Every reply goes through
 * sendPermissionStatus, which reads the inherited callback field rather than the handler's
 * parameter.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;

import androidx.activity.ComponentActivity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.permission.PermissionHelper;
import com.zennevio.jsfountain.permission.PermissionListener;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * 请求权限并返回申请权限结果<br>
 * 入参：id -> String，使用getPermissionList返回的权限id<br>
 * 返回：status -> Boolean，权限是否授权，true：状态正常<br>
 */
public class RequestPermissionPlugin extends BasePlugin {

    /**
     * Created once per plugin instance and reused by every call; each call sets a new bean and a
     * new listener on it.
     */
    private PermissionHelper permissionHelper;

    public RequestPermissionPlugin(Activity activity) {
        super(activity);
        // The cast means the host activity must be a ComponentActivity.
        permissionHelper = new PermissionHelper(((ComponentActivity) this.activity));
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        String permissionId = ConvertUtil.toString(data.get("id"));
        if (StringUtil.isBlank(permissionId)) {
            callback.call(generateFailResult("入参id为空"));
            return;
        }
        permissionHelper.setPermissionBean(permissionId);
        // A null bean after setPermissionBean means the id matched no known permission.
        if (permissionHelper.getPermissionBean() != null) {
            permissionHelper.setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    sendPermissionStatus(true);
                }

                @Override
                public void onPermissionDeniedOnce() {
                    sendPermissionStatus(false);
                }

                @Override
                public void onPermissionDeniedEver() {
                    // Denied once and denied for ever both report false, so the page cannot tell
                    // them apart.
                    sendPermissionStatus(false);
                }
            });
            // An already granted permission is answered synchronously, with no system prompt.
            if (permissionHelper.hasPermission(activity)) {
                sendPermissionStatus(true);
            } else {
                permissionHelper.requestPermission(activity);
            }
        } else {
            callback.call(generateFailResult("入参id不在权限清单内"));
        }
    }

    /**
     * 返回权限申请结果
     *
     * @param status 权限申请结果
     */
    private void sendPermissionStatus(boolean status) {
        // The reply is built as a success, and its status key carries the grant result, so a
        // denial arrives as a success-shaped map with status false.
        HashMap<String, Object> result = generateSuccessResult();
        result.put("status", status);
        callback.call(result);
    }

    @Override
    public String getPluginName() {
        return "requestForPermission";
    }
}
