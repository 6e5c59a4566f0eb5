/*
 * Reads the pixel height and width from the given Context's resource DisplayMetrics; the context
 * must be non-null.
 */
package com.zennevio.jsfountain.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具，单位像素。
 */
public class DisplayUtil {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
