/*
 * Does one-time application setup only in the app's main process. It registers the permission
 * descriptions with PermissionManager and initialises LogUtil. The current process name is
 * compared with the package name, so other processes of the app skip both steps.
 */
package com.zennevio.qyt;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zennevio.jsfountain.permission.PermissionBean;
import com.zennevio.jsfountain.permission.PermissionManager;
import com.zennevio.jsfountain.utils.LogUtil;

import java.util.List;

public class MyApplication extends Application{

    /**
     * Each entry pairs a permission with a display name and a reason text, which are handed to
     * PermissionManager in onCreate.
     */
    private PermissionBean[] permissionBeans = {
            new PermissionBean(Manifest.permission.READ_PHONE_STATE, "获取手机号及通话状态权限","用于来电弹屏监听来电功能"),
            new PermissionBean(Manifest.permission.READ_CALL_LOG,"读取通话记录权限","用于来电弹屏获取来电号码功能"),
            new PermissionBean(Manifest.permission.PROCESS_OUTGOING_CALLS,"处理呼出通话权限","用于去电弹屏监听去电并获取号码功能"),
            new PermissionBean(Manifest.permission.READ_CONTACTS,"读取联系人信息权限","用于本机联系人查询功能"),
            new PermissionBean(Manifest.permission.CAMERA,"拍摄照片和录制视频权限","用于二维码扫描功能"),
            new PermissionBean(Manifest.permission.ACCESS_COARSE_LOCATION,"获取粗略位置权限","用于粗略定位/获取周边WiFi列表功能"),
            new PermissionBean(Manifest.permission.ACCESS_FINE_LOCATION,"获取精确位置权限","用于精确定位/获取周边WiFi列表功能"),
            new PermissionBean(Manifest.permission.WRITE_EXTERNAL_STORAGE,"修改设备上的照片及文件权限","用于保存图片或视频到系统相册功能"),
            new PermissionBean(Manifest.permission.READ_EXTERNAL_STORAGE,"读取设备上的照片及文件权限","用于选取系统文件功能"),
            new PermissionBean(Manifest.permission.RECORD_AUDIO,"进行通话或本地录音权限","用于录音功能"),
            new PermissionBean(Manifest.permission.CALL_PHONE,"直接拨打电话权限","用于拨号功能")
    };


    @Override
    public void onCreate() {
        super.onCreate();

        String packageName = getPackageName();
        String currentProcessName = getCurrentProcessName();

        Log.d("TAG","packageName:"+packageName+" currentProcessName:"+currentProcessName);

        // Android runs onCreate in every process of the app; only the default process is named
        // after the package. A null name from getCurrentProcessName fails equals, so setup is
        // skipped.
        if (packageName != null && packageName.equals(currentProcessName)) {

            PermissionManager.getInstance().setPermissionBeans(permissionBeans);

            //设置日志输出
            LogUtil.init(this, true, true,5*1000L,15*60*1000L,".txt");
        }
    }

    private String getCurrentProcessName() {
        // From API 28 the platform reports the process name directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            //直接调用Application.getProcessName;
            return Application.getProcessName();
        }
        // 适配28以下,调用ActivityManager.getRunningAppProcesses,遍历当前应用的进程名
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
            // If getRunningAppProcesses returns null, the loop throws, the exception is logged,
            // and the method returns null.
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }



}
