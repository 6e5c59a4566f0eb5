/*
 * Static helpers that ask the PackageManager about this app or another package and launch
 * activities from any Context. getPackageInfo looks up this app's own package and turns a missing
 * package into null. getVersionCode then gives 0, getVersionName null and isPermissionInManifest
 * false. installApk builds a view intent for the APK and passes it to startActivity, which adds
 * the new-task flag and reports a missing handler as false instead of throwing.
 */
package com.zennevio.jsfountain.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * 应用信息工具：本应用名称、版本、清单权限，其他应用是否安装，安装APK。
 */
public class AppUtil {

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return context.getApplicationInfo().loadLabel(packageManager).toString();
    }

    private static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取失败时返回0。
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context, 0);
        if (packageInfo == null) return 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getLongVersionCode holds versionCodeMajor in the upper 32 bits, and the int cast
            // keeps the lower 32; for example, major 1 and code 5 give 4294967301, which becomes
            // 5.
            return (int) packageInfo.getLongVersionCode();
        }
        // Before API 28 only the deprecated field exists, hence the suppression.
        return packageInfo.versionCode;
    }

    /**
     * 读取失败时返回null。
     */
    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context, 0);
        return packageInfo == null ? null : packageInfo.versionName;
    }

    /**
     * 调起系统安装器安装APK，uri应为FileProvider生成的content:// Uri。
     * Android 8.0起需要在清单中声明REQUEST_INSTALL_PACKAGES权限。
     *
     * @return 成功调起返回true，uri为null或没有可处理的Activity时返回false
     */
    public static boolean installApk(Context context, Uri uri) {
        if (uri == null) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content Uri, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return startActivity(context, intent);
    }

    /**
     * 以新任务调起Activity。
     *
     * @return 成功调起返回true，没有可处理的Activity时返回false
     */
    public static boolean startActivity(Context context, Intent intent) {
        // The flag lets a non-Activity context such as the application start an activity, and it
        // changes the caller's Intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Android 11起需要在清单的&lt;queries&gt;中声明要查询的包名，否则总是返回false。
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;
        try {
            // Flags 0 only checks that the package exists; the returned info is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 本应用的AndroidManifest.xml是否声明（uses-permission）了该权限。
     */
    public static boolean isPermissionInManifest(Context context, String permission) {
        if (permission == null) return false;
        // GET_PERMISSIONS is needed for requestedPermissions to be filled; the match below is
        // exact and case-sensitive.
        PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_PERMISSIONS);
        if (packageInfo == null || packageInfo.requestedPermissions == null) return false;
        for (String requested : packageInfo.requestedPermissions) {
            if (permission.equals(requested)) return true;
        }
        return false;
    }
}
