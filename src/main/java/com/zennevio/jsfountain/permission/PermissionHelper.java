/*
 * Asks for one runtime permission described by a PermissionBean and reports the outcome to a
 * PermissionListener. Construction registers an activity-result launcher through init.
 * requestPermission then either reports an immediate grant, or launches the system request while a
 * delayed explanation popup appears at the top of the page. The result callback dismisses that
 * popup and sorts the answer into granted, denied once or denied for good, and the last case can
 * also show a dialog that leads to the app's settings page. The bean and listener are read when
 * the callback runs, so setters called after construction still apply to later results.
 */
package com.zennevio.jsfountain.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zennevio.jsfountain.R;
import com.zennevio.jsfountain.utils.LogUtil;

/**
 * 权限管理类。封装弹窗逻辑，简化接入并规范交互。
 * <p>
 * 请注意使用时机。
 */
@SuppressWarnings("FieldCanBeLocal")
public class PermissionHelper {
    private final String TAG = PermissionHelper.class.getSimpleName();

    /**
     * Read by requestPermission, hasPermission and the result callback; when it is null,
     * requestPermission returns early and hasPermission reports false.
     */
    private PermissionBean permissionBean;

    private PermissionListener permissionListener;
    // 用于接收授权的回调。
    private ActivityResultLauncher<String> activityResultLauncher;
    /**
     * Built lazily by the first showPopup and reused for later requests; tvTitle and tvContent
     * point into its inflated layout.
     */
    private PopupWindow popupWindow;
    private TextView tvTitle, tvContent;
    /**
     * Reset to false just before a request is launched and set to true by the result callback; the
     * delayed popup task checks it, so the popup is not shown once an answer has arrived.
     */
    private boolean hasResult;

    public PermissionHelper(@NonNull ComponentActivity activity) {
        this(activity, true);
    }

    /**
     * init registers with the activity here, so the helper must be built while the activity may
     * still register for results, which the AndroidX result API allows only before the activity is
     * started.
     */
    public PermissionHelper(@NonNull ComponentActivity activity, boolean showSystemRequestReject) {
        init(activity, showSystemRequestReject);
    }

    public PermissionHelper(@NonNull ComponentActivity activity,
                            @Nullable PermissionBean permissionBean,
                            @Nullable PermissionListener permissionListener,
                            boolean showSystemRequestReject) {
        this(activity, showSystemRequestReject);
        this.permissionBean = permissionBean;
        this.permissionListener = permissionListener;
    }

    public PermissionHelper(@NonNull ComponentActivity activity,
                            @Nullable String permissionId,
                            @Nullable PermissionListener permissionListener) {
        // An id that PermissionManager does not know leaves the bean null, so requestPermission
        // later logs and returns without asking.
        this(activity,
                PermissionManager.getInstance().getPermissionBean(permissionId),
                permissionListener,
                true);
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void initPopup(Context context) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.pop_permission, null);
        // The final true makes the popup focusable; it spans the full width and is as tall as its
        // content.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(popupView);
        popupWindow.setAnimationStyle(R.style.popPermissionAnimation);
        tvTitle = popupView.findViewById(R.id.tvTitle);
        tvContent = popupView.findViewById(R.id.tvContent);
    }

    private void showPopAtLocation(View view) {
        Handler handler = new Handler(Looper.getMainLooper());
        // 延时展示弹窗，若已收到授权结果则不再展示。
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A page destroyed in the meantime has left its window, and is not shown on.
                if (!hasResult && view.isAttachedToWindow()) {
                    popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
                }
            }
        }, 500);
    }

    private void showPopup(Activity activity, String title, String content) {
        if (popupWindow == null) {
            initPopup(activity);
        }
        tvTitle.setText(title);
        tvContent.setText(content);
        // Any exception while reaching the window or scheduling the popup is printed and
        // swallowed, so the system request that follows in requestPermission still runs.
        try {
            showPopAtLocation(activity.getWindow().getDecorView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button opens this app's settings page and then closes the dialog; the negative
     * button only closes it.
     */
    public void deniedEverDialog(Activity activity, String title, String message, String positive, String negative) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> {
                    gotoSettings(activity);
                    dialog.dismiss();
                })
                .setNegativeButton(negative, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The message is permissionName followed by a fixed notice, with a fixed title and fixed
     * button labels.
     */
    public void deniedEverDialog(Activity activity, String permissionName) {
        deniedEverDialog(activity, "请注意",
                permissionName + "已被禁止，为了保障您的正常体验，请前往应用信息页面开启权限。",
                "前往", "取消"
        );
    }

    @Nullable
    public PermissionBean getPermissionBean() {
        return permissionBean;
    }

    public void gotoSettings(Context context) {
        // The action string names the system's app-details settings screen, and the URI has the
        // form package:<packageName> with no fragment.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public boolean hasPermission(@NonNull Context context) {
        if (permissionBean == null) {
            LogUtil.d(TAG, "permissionBean为空");
            return false;
        }

        return ContextCompat.checkSelfPermission(context, permissionBean.getId()) == PackageManager.PERMISSION_GRANTED;
    }

    public void init(@NonNull ComponentActivity activity, boolean showSystemRequestReject) {
        // Runs once per result. It records the answer and removes the popup before any null check,
        // so the popup closes even when no listener or bean is set.
        activityResultLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            hasResult = true;
            dismissPopup();

            if (permissionListener == null) {
                LogUtil.d(TAG, "permissionListener为空");
                return;
            }
            if (permissionBean == null) {
                LogUtil.d(TAG, "permissionBean为空");
                return;
            }

            if (isGranted) {
                LogUtil.d(TAG, "具备权限：" + permissionBean.getName());
                permissionListener.onPermissionGranted();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionBean.getId())) {
                LogUtil.d(TAG, "权限被永久拒绝：" + permissionBean.getName());
                // The settings dialog appears only when the constructor flag was true, and it is
                // shown before the listener is told.
                if (showSystemRequestReject) {
                    deniedEverDialog(activity, permissionBean.getName());
                }
                permissionListener.onPermissionDeniedEver();
            } else {
                LogUtil.d(TAG, "权限被拒绝：" + permissionBean.getName());
                permissionListener.onPermissionDeniedOnce();
            }
        });
    }

    public void requestPermission(@NonNull Activity activity) {
        if (permissionBean == null) {
            LogUtil.d(TAG, "permissionBean为空");
            return;
        }
        if (activityResultLauncher == null) {
            LogUtil.d(TAG, "activityResultLauncher为空");
            return;
        }

        // When the permission is already granted, the listener is called at once and neither the
        // popup nor the system request happens.
        if (hasPermission(activity)) {
            LogUtil.d(TAG, "具备权限：" + permissionBean.getName());

            if (permissionListener != null) {
                permissionListener.onPermissionGranted();
            }
        } else {
            // Cleared before the popup is scheduled, so that a result from an earlier request
            // cannot suppress this request's popup.
            hasResult = false;

            // 当前页面仍然可用时才展示说明弹窗。
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                showPopup(activity,
                        permissionBean.getName() + "使用说明",
                        permissionBean.getDescription());
            }
            // The system request is launched even when the page is finishing or destroyed and the
            // popup was skipped.
            activityResultLauncher.launch(permissionBean.getId());
        }
    }

    public void setPermissionBean(@Nullable PermissionBean permissionBean) {
        this.permissionBean = permissionBean;
    }

    public void setPermissionListener(@Nullable PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * Uses the same lookup as the id constructor; a null or unknown id sets the bean to null.
     */
    public void setPermissionBean(@Nullable String permissionId) {
        this.permissionBean = PermissionManager.getInstance().getPermissionBean(permissionId);
    }
}
