/*
 * Asks for several runtime permissions at once and reports one combined outcome to a
 * PermissionListener. init registers a multiple-permission launcher during construction.
 * requestPermission either reports a grant when every bean is already granted, or joins the beans'
 * names and descriptions into a delayed explanation popup and launches one system request for all
 * ids. The result callback dismisses the popup, groups each answer as granted, denied once or
 * denied for good, and calls exactly one listener method, with permanent denial taking precedence.
 * The bean list and listener are read when the callback runs, so setters used after construction
 * still apply.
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

import java.util.List;

/**
 * 权限管理类。封装弹窗逻辑，简化接入并规范交互。
 * <p>
 * 请注意使用时机。
 */
@SuppressWarnings("FieldCanBeLocal")
public class PermissionMultiHelper {
    private final String TAG = PermissionMultiHelper.class.getSimpleName();

    /**
     * The list order sets the order of names in the popup title and of ids in the request; when it
     * is null, requestPermission returns early.
     */
    private List<PermissionBean> permissionBeans;

    private PermissionListener permissionListener;
    // 用于接收授权的回调。
    private ActivityResultLauncher<String[]> activityResultLauncher;
    private PopupWindow popupWindow;
    private TextView tvTitle, tvContent;
    /**
     * Reset before each request and set by the result callback; the delayed popup task checks it,
     * so the popup is not shown once an answer has arrived.
     */
    private boolean hasResult;

    public PermissionMultiHelper(@NonNull ComponentActivity activity) {
        this(activity, true);
    }

    public PermissionMultiHelper(@NonNull ComponentActivity activity, boolean showSystemRequestReject) {
        // Registration happens here, so the helper must be built before the activity is started,
        // because the AndroidX result API refuses later registration.
        init(activity, showSystemRequestReject);
    }

    public PermissionMultiHelper(@NonNull ComponentActivity activity,
                                 @Nullable List<PermissionBean> permissionBeans,
                                 @Nullable PermissionListener permissionListener,
                                 boolean showSystemRequestReject) {
        this(activity, showSystemRequestReject);
        this.permissionBeans = permissionBeans;
        this.permissionListener = permissionListener;
    }

    public PermissionMultiHelper(@NonNull ComponentActivity activity,
                                 @Nullable List<String> permissionIds,
                                 @Nullable PermissionListener permissionListener) {
        // Ids unknown to PermissionManager are dropped. An empty table or a null id list makes the
        // bean list null, and requests then do nothing.
        this(activity,
                PermissionManager.getInstance().getPermissionBeanList(permissionIds),
                permissionListener,
                true);
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Names come from this helper's own beans, which need not be in PermissionManager's table.
     */
    private String getPermissionName(String permissionId) {
        for (PermissionBean permissionBean : permissionBeans) {
            if (permissionBean.getId().equals(permissionId)) {
                return permissionBean.getName();
            }
        }
        // Falls back to the raw id, so a result key without a matching bean is still named in logs
        // and in the dialog.
        return permissionId;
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
                    // Example: a result that arrives at 300 ms has already set hasResult when this
                    // task runs at 500 ms, so nothing is shown.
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
        // Exceptions from reaching the window or scheduling the popup are printed and swallowed,
        // so the launch that follows still happens.
        try {
            showPopAtLocation(activity.getWindow().getDecorView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deniedEverDialog(Activity activity, String title, String message, String positive, String negative) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> {
                    // Opens this app's settings page, then closes the dialog; the negative button
                    // only closes it.
                    gotoSettings(activity);
                    dialog.dismiss();
                })
                .setNegativeButton(negative, (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Nullable
    public List<PermissionBean> getPermissionBeans() {
        return permissionBeans;
    }

    public void gotoSettings(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The URI has the form package:<packageName>, which the app-details settings screen uses
        // to pick the app.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public boolean hasPermission(@NonNull Context context) {
        if (permissionBeans == null) {
            LogUtil.d(TAG, "permissionBeans为空");
            return false;
        }

        // An empty list passes this loop and counts as granted, so requestPermission then reports
        // onPermissionGranted without asking.
        for (PermissionBean permissionBean : permissionBeans) {
            if (ContextCompat.checkSelfPermission(context, permissionBean.getId()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public void init(@NonNull ComponentActivity activity, boolean showSystemRequestReject) {
        // The result map has one entry per requested id, with true for a grant. The popup is
        // dismissed and the answer recorded before any null check.
        activityResultLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            hasResult = true;
            dismissPopup();

            if (permissionListener == null) {
                LogUtil.d(TAG, "permissionListener为空");
                return;
            }
            if (permissionBeans == null) {
                LogUtil.d(TAG, "permissionBeans为空");
                return;
            }
            if (result == null) {
                LogUtil.d(TAG, "result为空");
                return;
            }

            StringBuilder deniedEverPermission = new StringBuilder();
            StringBuilder deniedOncePermission = new StringBuilder();
            // Example: camera granted, location denied with no rationale and microphone denied
            // with a rationale leave deniedEver holding the location name and deniedOnce holding
            // the microphone name; the permanent-denial branch below then wins.
            for (String permissionId : result.keySet()) {
                if (Boolean.TRUE.equals(result.get(permissionId))) {
                    LogUtil.d(TAG, "具备权限：" + getPermissionName(permissionId));
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionId)) {
                    LogUtil.d(TAG, "权限被永久拒绝：" + getPermissionName(permissionId));
                    // Names are joined with "/" and have no leading separator, so A and then B
                    // give A/B.
                    if (deniedEverPermission.length() == 0) {
                        deniedEverPermission.append(getPermissionName(permissionId));
                    } else {
                        deniedEverPermission.append("/").append(getPermissionName(permissionId));
                    }
                } else {
                    LogUtil.d(TAG, "权限被拒绝：" + getPermissionName(permissionId));
                    if (deniedOncePermission.length() == 0) {
                        deniedOncePermission.append(getPermissionName(permissionId));
                    } else {
                        deniedOncePermission.append("/").append(getPermissionName(permissionId));
                    }
                }
            }

            // Only one listener method is called per result. Any permanent denial outranks
            // one-time denials, and onPermissionGranted needs every entry to be granted. The
            // dialog lists every permanently denied name and is shown before the listener is told.
            if (deniedEverPermission.length() != 0) {
                if (showSystemRequestReject) {
                    deniedEverDialog(activity, deniedEverPermission.toString());
                }
                permissionListener.onPermissionDeniedEver();
            } else if (deniedOncePermission.length() != 0) {
                permissionListener.onPermissionDeniedOnce();
            } else {
                permissionListener.onPermissionGranted();
            }
        });
    }

    public void requestPermission(@NonNull Activity activity) {
        if (permissionBeans == null) {
            LogUtil.d(TAG, "permissionBeans为空");
            return;
        }
        if (activityResultLauncher == null) {
            LogUtil.d(TAG, "activityResultLauncher为空");
            return;
        }

        if (hasPermission(activity)) {
            // Logs every bean, then reports a single grant to the listener.
            for (PermissionBean permissionBean : permissionBeans) {
                LogUtil.d(TAG, "具备权限：" + permissionBean.getName());
            }

            if (permissionListener != null) {
                permissionListener.onPermissionGranted();
            }
        } else {
            // Cleared before the popup is scheduled, so a result from an earlier request cannot
            // suppress this request's popup.
            hasResult = false;

            // 当前页面仍然可用时才展示说明弹窗并申请权限。
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                // Here the system request is skipped as well when the page is finishing or
                // destroyed, so in that case no listener method is called.
                StringBuilder title = new StringBuilder();
                StringBuilder content = new StringBuilder();
                PermissionBean permissionBean;
                String[] permissionIds = new String[permissionBeans.size()];
                for (int i = 0; i < permissionBeans.size(); i++) {
                    permissionBean = permissionBeans.get(i);
                    if (i == 0) {
                        title.append(permissionBean.getName());
                        content.append(permissionBean.getDescription());
                    } else {
                        // The contains checks match substrings: a name already found anywhere in
                        // the title, or a description already found anywhere in the text, is not
                        // added again. Example: names A, B, A give the title A/B, to which the
                        // fixed suffix is then appended.
                        if (!title.toString().contains(permissionBean.getName())) {
                            title.append("/").append(permissionBean.getName());
                        }
                        if (!content.toString().contains(permissionBean.getDescription())) {
                            content.append("\n").append(permissionBean.getDescription());
                        }
                    }

                    // An id is stored for every bean, including beans whose name or description
                    // was skipped, so a duplicated bean puts its id in the request twice.
                    permissionIds[i] = permissionBean.getId();
                }

                // The fixed suffix follows the last name directly, without a separator.
                showPopup(activity,
                        title.append("使用说明").toString(),
                        content.toString());
                activityResultLauncher.launch(permissionIds);
            }
        }
    }

    /**
     * Replaces the whole list through PermissionManager, which drops unknown ids and returns null
     * for a null id list or an empty table.
     */
    public void setPermissionBeans(@Nullable List<String> permissionIds) {
        this.permissionBeans = PermissionManager.getInstance().getPermissionBeanList(permissionIds);
    }

    public void setPermissionListener(@Nullable PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * Receives the "/"-joined names from the result callback and puts them before the fixed
     * notice.
     */
    public void deniedEverDialog(Activity activity, String permissionName) {
        deniedEverDialog(activity, "请注意",
                permissionName + "已被禁止，为了保障您的正常体验，请前往应用信息页面开启权限。",
                "前往", "取消"
        );
    }
}
