/*
 * Opens system settings screens through AppUtil.startActivity. The app-details screen for this
 * package is the shared fallback, used directly for auto-start and whenever the
 * battery-optimization screen cannot be opened.
 */
package com.zennevio.jsfountain.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 打开系统设置页面。成功调起返回true，没有可处理的Activity时返回false。
 */
public class OpenSystemSettingsUtil {

    /**
     * 打开本应用的应用详情设置页。
     */
    public static boolean openSystemAppSettings(Context context) {
        // The "package" Uri carries this app's own package name, so the details screen opens for
        // this app and not a chosen one.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        return AppUtil.startActivity(context, intent);
    }

    /**
     * 自启动设置页因厂商而异，这里统一打开应用详情设置页。
     */
    public static boolean openSystemAutoStartSettings(Context context) {
        return openSystemAppSettings(context);
    }

    /**
     * 打开电池优化设置页（Android 6.0起），打不开时改为应用详情设置页。
     */
    public static boolean openSystemBatterySettings(Context context) {
        // ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS was added in API 23, so older devices go
        // straight to the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            if (AppUtil.startActivity(context, intent)) return true;
        }
        return openSystemAppSettings(context);
    }
}
