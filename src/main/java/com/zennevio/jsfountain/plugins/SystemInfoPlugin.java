/*
 * Answers "getSystemInfo" with the screen size in pixels, the status bar height in dp, the device
 * brand, model, OS version and id from DeviceUtil, a fixed platform of android, and the display
 * cutout insets. getSafeArea supplies the insets and falls back to zeros whenever they cannot be
 * read.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.DeviceUtil;
import com.zennevio.jsfountain.utils.StatusBarUtil;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * 获取系统信息<br>
 * 入参：无<br>
 * 返回：status -> Boolean，获取系统信息成功|失败，true：状态正常<br>
 *      message -> String，描述信息<br>
 *      screenWidth -> Integer，屏幕宽度，单位px<br>
 *      screenHeight -> Integer，屏幕高度，单位px<br>
 *      statusBarHeight -> Double，状态栏高度，单位dp<br>
 *      brand -> String，设备厂商<br>
 *      model -> String，设备型号<br>
 *      platform -> String，操作系统，android或者ios<br>
 *      version -> String，操作系统版本号<br>
 *      deviceId -> String，设备id<br>
 *      safeArea -> Object，刘海屏信息<br>
 *          top -> Integer<br>
 *          left -> Integer<br>
 *          right -> Integer<br>
 *          bottom -> Integer<br>
 */
public class SystemInfoPlugin extends BasePlugin {

    public SystemInfoPlugin(Activity activity) {
        super(activity);
    }

    /**
     * 获取刘海屏信息
     *
     * @return 刘海屏信息
     */
    private HashMap<String, Integer> getSafeArea() {
        // All four sides start at 0, so the map holds every key even below API 28 or on a screen
        // without a cutout.
        HashMap<String, Integer> safeInset = new HashMap<>(16);
        safeInset.put("top", 0);
        safeInset.put("left", 0);
        safeInset.put("right", 0);
        safeInset.put("bottom", 0);
        // DisplayCutout exists only from Android P (API 28) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = activity.getWindow().getDecorView();
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            // Root insets are null while the decor view is not attached to a window, so an early
            // call yields zeros.
            if (rootWindowInsets != null) {
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    // These values are in pixels, unlike statusBarHeight, which is in dp.
                    safeInset.put("top", displayCutout.getSafeInsetTop());
                    safeInset.put("left", displayCutout.getSafeInsetLeft());
                    safeInset.put("right", displayCutout.getSafeInsetRight());
                    safeInset.put("bottom", displayCutout.getSafeInsetBottom());
                }
            }
        }
        return safeInset;
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        HashMap<String, Object> result = generateSuccessResult();
        result.put("screenWidth", displayMetrics.widthPixels);
        result.put("screenHeight", displayMetrics.heightPixels);
        // Dividing pixels by density gives dp as a float; for example, 72 px at density 3.0 gives
        // 24.0.
        result.put("statusBarHeight",
                StatusBarUtil.getStatusBarHeight(activity) / displayMetrics.density);
        result.put("brand", DeviceUtil.getBrand());
        result.put("model", DeviceUtil.getModel());
        result.put("platform", "android");
        result.put("version", DeviceUtil.getSystemVersion());
        // The device id needs the activity as a context, unlike brand, model and version.
        result.put("deviceId", DeviceUtil.getUniqueId(activity));
        result.put("safeArea", getSafeArea());
        callback.call(result);
    }

    @Override
    public String getPluginName() {
        return "getSystemInfo";
    }
}
