/*
 * Answers "getPermissionList" by turning each PermissionBean from the PermissionManager singleton
 * into an object with id, name, description and status. Status is a live hasPermission check
 * against the host activity, so each call shows the current grant state. A JSON error leaves the
 * array null and gives a fail result.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.permission.PermissionBean;
import com.zennevio.jsfountain.permission.PermissionManager;

import java.util.AbstractMap;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机支持权限列表以及是否授权<br>
 * 入参：无<br>
 * 返回：status -> Boolean，获取权限列表成功|失败，true：状态正常<br>
 *      message -> String，描述信息<br>
 *      permissions -> Object[]，权限列表<br>
 *          id -> String，权限id<br>
 *          name -> String，权限名称<br>
 *          description -> String，权限描述<br>
 *          status -> Boolean，权限是否授权，true：状态正常
 */
public class PermissionListPlugin extends BasePlugin {

    public PermissionListPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        // Null here marks that building failed; an empty bean array still gives a success with an
        // empty list.
        JSONArray permissions = null;
        try {
            permissions = buildPermissionArray(PermissionManager.getInstance().getPermissionBeans());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (permissions != null) {
            HashMap<String, Object> result = generateSuccessResult();
            result.put("permissions", permissions);
            callback.call(result);
        } else {
            callback.call(generateFailResult());
        }
    }

    /**
     * 构建权限数组
     *
     * @param permissionBeans 权限数组
     * @return json数组
     * @throws JSONException json转换错误
     */
    private JSONArray buildPermissionArray(PermissionBean[] permissionBeans) throws JSONException {
        JSONArray permissions = new JSONArray();
        // The output keeps the order of the bean array.
        for (PermissionBean item : permissionBeans) {
            JSONObject permission = new JSONObject();
            permission.put("id", item.getId());
            permission.put("name", item.getName());
            permission.put("description", item.getDescription());
            // The grant state is asked per item at call time and not cached, so a permission
            // granted elsewhere shows up on the next call.
            permission.put("status",
                    PermissionManager.getInstance().hasPermission(activity, item.getId()));
            permissions.put(permission);
        }
        return permissions;
    }

    @Override
    public String getPluginName() {
        return "getPermissionList";
    }
}
