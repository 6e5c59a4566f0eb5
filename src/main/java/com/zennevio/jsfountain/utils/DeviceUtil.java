/*
 * Returns the brand, model and OS release from the static Build fields, and the ANDROID_ID secure
 * setting read through the given Context's ContentResolver.
 */
package com.zennevio.jsfountain.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息工具。
 */
public class DeviceUtil {

    /**
     * 品牌，如"Xiaomi"。
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 型号。
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本号，如"13"。
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备标识，取Settings.Secure.ANDROID_ID（Android 8.0起按应用签名和用户区分，恢复出厂后会变）。
     */
    @SuppressLint("HardwareIds")
    public static String getUniqueId(Context context) {
        // The context must be non-null. Settings.Secure.getString returns null when the setting
        // has no value.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
