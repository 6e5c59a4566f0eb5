package com.zennevio.jsfountain.permission;

/**
 * 权限回调接口
 */
public interface PermissionListener {
    // 权限已被授予
    void onPermissionGranted();

    // 权限被拒绝，可以重新申请
    void onPermissionDeniedOnce();

    // 权限被永久拒绝
    void onPermissionDeniedEver();
}
