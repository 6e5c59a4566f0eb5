/*
 * Holds the app's table of PermissionBean entries in one lazily created shared instance and finds
 * entries by permission id, either one at a time or as a list. It also checks a permission
 * directly against the system without using the table. The table starts as an empty array and
 * setPermissionBeans replaces it as a whole, so every lookup returns null until the table is
 * filled.
 */
package com.zennevio.jsfountain.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zennevio.jsfountain.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理类。封装常用的权限信息，用于校验和设置。
 */
public class PermissionManager {
    private final String TAG = PermissionManager.class.getSimpleName();
    /**
     * Being volatile, and checked twice in getInstance, the field makes a thread that reads a
     * non-null value also see a fully built instance; the lock is taken only while the field is
     * still null.
     */
    private static volatile PermissionManager singleton;

    private PermissionBean[] permissionBeans;

    private PermissionManager() {
        this.permissionBeans = new PermissionBean[]{};
    }

    public static PermissionManager getInstance() {
        if (singleton == null) {
            synchronized (PermissionManager.class) {
                if (singleton == null) {
                    singleton = new PermissionManager();
                }
            }
        }
        return singleton;
    }

    @Nullable
    public PermissionBean getPermissionBean(@Nullable String permissionId) {
        // A null table and an empty table are handled alike, so callers get null rather than an
        // exception.
        if (permissionBeans == null || permissionBeans.length == 0) {
            LogUtil.d(TAG, "permissionBeans为空");
            return null;
        }

        if (permissionId == null) {
            LogUtil.d(TAG, "permissionId为空");
            return null;
        }

        // A linear scan in table order, so when ids are duplicated the first matching entry wins.
        for (PermissionBean permissionBean : permissionBeans) {
            if (permissionId.equals(permissionBean.getId())) {
                return permissionBean;
            }
        }

        return null;
    }

    @Nullable
    public List<PermissionBean> getPermissionBeanList(@Nullable List<String> permissionIds) {
        if (permissionBeans == null || permissionBeans.length == 0) {
            LogUtil.d(TAG, "permissionBeans为空");
            return null;
        }

        if (permissionIds == null) {
            LogUtil.d(TAG, "permissionIds为空");
            return null;
        }

        List<PermissionBean> permissionBeanList = new ArrayList<>();
        PermissionBean permissionBean;
        // Ids without an entry are dropped, so the list keeps the order of the ids that were found
        // and can be shorter or empty, and an id given twice yields its bean twice. Example: ids
        // [A, X, A] with X unknown give [beanA, beanA].
        for (String permissionId : permissionIds) {
            permissionBean = PermissionManager.getInstance().getPermissionBean(permissionId);
            if (permissionBean != null) {
                permissionBeanList.add(permissionBean);
            }
        }

        return permissionBeanList;
    }

    @Nullable
    public PermissionBean[] getPermissionBeans() {
        return permissionBeans;
    }

    public boolean hasPermission(@NonNull Context context, @NonNull String permissionId) {
        // Does not consult the table, so it works for any permission id even before
        // setPermissionBeans is called.
        return ContextCompat.checkSelfPermission(context, permissionId) == PackageManager.PERMISSION_GRANTED;
    }

    public void setPermissionBeans(@Nullable PermissionBean[] permissionBeans) {
        this.permissionBeans = permissionBeans;
    }
}
