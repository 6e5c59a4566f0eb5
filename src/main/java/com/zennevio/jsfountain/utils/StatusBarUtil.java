/*
 * Controls how an activity's status bar looks and how content sits beneath it. immersion makes the
 * bar transparent and lays content under it. cancelImmersion reapplies the flags without the
 * layout-under-bar flag. setStatusBarDarkFont only switches the icon colour. All three set the old
 * system UI flags and, on Android R and up, also set appearance through WindowInsetsController.
 * setTitleBar grows views by the status bar height and keeps the added amount in a view tag.
 */
package com.zennevio.jsfountain.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

import com.zennevio.jsfountain.R;

public class StatusBarUtil {

    /**
     * setSystemUiVisibility replaces the whole flag set, so an earlier LAYOUT_FULLSCREEN is
     * dropped. The light-bar flag is dropped too unless dark adds it back. The bar colour set by
     * immersion is left unchanged.
     */
    public static void cancelImmersion(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View contentView = decorView.findViewById(android.R.id.content);
        fitsNotchScreen(window);
        int visibility = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, dark);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setStatusBarDarkFontAboveR(window, decorView, contentView, dark);
        }
        decorView.setSystemUiVisibility(visibility);
    }

    /**
     * On Android P and up, lets the window extend into a display cutout along the short edges;
     * errors are printed.
     */
    private static void fitsNotchScreen(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.
                        LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the framework dimension status_bar_height; returns 0 when it is not found, so
     * setTitleBar then adds no offset.
     */
    public static int getStatusBarHeight(Context context) {
        int mStatusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) mStatusBarHeight = context.getResources().
                getDimensionPixelSize(resourceId);
        return mStatusBarHeight;
    }

    public static void immersion(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View contentView = decorView.findViewById(android.R.id.content);
        fitsNotchScreen(window);
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        visibility = initBarAboveLOLLIPOP(visibility, window);
        visibility = setStatusBarDarkFont(visibility, dark);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setStatusBarDarkFontAboveR(window, decorView, contentView, dark);
        }
        decorView.setSystemUiVisibility(visibility);
    }

    /**
     * Makes the status bar transparent and lets the content lay out beneath it.
     */
    private static int initBarAboveLOLLIPOP(int visibility, Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // DRAWS_SYSTEM_BAR_BACKGROUNDS must be on for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int statusBarColor = 0x00000000;
        int alphaColor = 0x00000000;
        float blendAmount = 0.f;
        statusBarColor = ColorUtils.blendARGB(statusBarColor, alphaColor, blendAmount);
        window.setStatusBarColor(statusBarColor);
        return visibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    public static void setStatusBarDarkFont(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View contentView = decorView.findViewById(android.R.id.content);
        // The light-bar bit is cleared before the flags are read back, so dark = false really
        // removes dark icons; the int overload only ever adds that bit.
        unsetSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decorView);
        int visibility = setStatusBarDarkFont(decorView.getSystemUiVisibility(), dark);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setStatusBarDarkFontAboveR(window, decorView, contentView, dark);
        }
        decorView.setSystemUiVisibility(visibility);
    }

    /**
     * APPEARANCE_LIGHT_STATUS_BARS means dark icons. Passing the bit as both value and mask sets
     * it; passing 0 with that mask clears it.
     */
    private static void setStatusBarDarkFontAboveR(Window window, ViewGroup decorView,
                                                   View contentView, boolean dark) {
        WindowInsetsController windowInsetsController = contentView.getWindowInsetsController();
        if (dark) {
            if (window != null) {
                unsetSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decorView);
            }
            windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
            windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
    }

    /**
     * Adds the status bar height to each view's height and top padding. The
     * R.id.tag_statusbar_height tag holds the amount already added, and only the difference is
     * applied. For example, with a 63-pixel bar a 150-pixel view becomes 213 with 63 more top
     * padding. A second call finds the tag equal to 63 and skips the view.
     */
    public static synchronized void setTitleBar(final Activity activity, final View... views) {
        if (activity == null) return;
        for (final View view : views) {
            if (view == null) continue;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) continue;
            int statusBarHeight = getStatusBarHeight(activity);
            Integer fitsHeight = (Integer) view.getTag(R.id.tag_statusbar_height);
            if (fitsHeight == null) fitsHeight = 0;
            if (fitsHeight == statusBarHeight) continue;
            // The tag is written before a posted adjustment runs, so a repeat call in between
            // skips the view instead of adding the height twice.
            view.setTag(R.id.tag_statusbar_height, statusBarHeight);

            // adjust the view's height and top padding.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int height = layoutParams.height;
            // Wrap and match sizes have no pixel value yet, so the change is posted until after
            // layout, when getHeight gives the measured size; the view then keeps a fixed height.
            // A view without layout params gets new wrap-content ones and goes this way.
            if (height == ViewGroup.LayoutParams.WRAP_CONTENT ||
                    height == ViewGroup.LayoutParams.MATCH_PARENT) {
                final ViewGroup.LayoutParams finalLayoutParams = layoutParams;
                final Integer finalFitsHeight = fitsHeight;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        finalLayoutParams.height = view.getHeight() +
                                (statusBarHeight - finalFitsHeight);
                        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() +
                                        (statusBarHeight - finalFitsHeight), view.getPaddingRight(),
                                view.getPaddingBottom());
                        view.setLayoutParams(finalLayoutParams);
                    }
                });
            } else {
                layoutParams.height = height + (statusBarHeight - fitsHeight);
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() +
                                (statusBarHeight - fitsHeight), view.getPaddingRight(),
                        view.getPaddingBottom());
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Clears the given bits and keeps the rest: OR sets them, then XOR flips them off. For flags
     * 0b1010 and bits 0b0010, OR gives 0b1010 and XOR gives 0b1000.
     */
    private static void unsetSystemUiVisibility(int visibility, ViewGroup decorView) {
        int systemUiVisibility = decorView.getSystemUiVisibility();
        systemUiVisibility = systemUiVisibility | visibility;
        systemUiVisibility = systemUiVisibility ^ visibility;
        decorView.setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Below Android M, or when dark is false, returns the flags unchanged; it never clears the
     * light-bar bit.
     */
    private static int setStatusBarDarkFont(int visibility, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dark) {
            return visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        return visibility;
    }
}
