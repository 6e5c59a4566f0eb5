/*
 * Records a video with the system camera app for a JS bridge call and reports the recorded file
 * back through the plugin callback. handler reads duration and quality, then either asks for the
 * camera permission first or starts the capture directly. The permission listener and the launcher
 * callback, both registered in the constructor, continue the flow from there. startCapture creates
 * an mp4 temp file, stores it in tempVideoFile and launches the capture intent to write into it.
 * When the launcher returns a non-null Uri, sendVideoResult turns that stored file, not the
 * returned Uri, into the JSON result.
 */
package com.zennevio.jsfountain.plugins.captureVideo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.file.FileBean;
import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.file.TempFile;
import com.zennevio.jsfountain.permission.PermissionHelper;
import com.zennevio.jsfountain.permission.PermissionListener;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.AppUtil;
import com.zennevio.jsfountain.utils.ConvertUtil;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过摄像头拍摄视频,回调临时视频文件
 * 若AndroidManifest.xml中声明了相机权限,拍摄前会先申请该权限:
 * <uses-permission android:name="android.permission.CAMERA"/>
 */
public class CaptureVideoPlugin extends BasePlugin {
    // activity拍摄视频的ActivityResultLauncher
    private ActivityResultLauncher<Intent> captureLauncher;

    /**
     * Set by startCapture before each launch and read by the launcher callback, so it always
     * refers to the file of the most recent capture request.
     */
    private FileBean tempVideoFile;

    /**
     * Holds the values from the last handler call, because onPermissionGranted runs later and
     * needs them to call startCapture.
     */
    private Integer duration = 0;
    private Integer quality = 0;

    private PermissionHelper permissionHelper;


    public CaptureVideoPlugin(Activity activity) {
        super(activity);

        // The host activity must be a ComponentActivity. AndroidX also requires
        // registerForActivityResult to be called before the activity is started, so this plugin
        // has to be constructed early in the activity's lifecycle.
        ComponentActivity componentActivity = (ComponentActivity) activity;
        //调用拍摄视频的ActivityResultLauncher初始化
        captureLauncher = componentActivity.registerForActivityResult(new CaptureVideoContract(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri result) {
                        // A null Uri covers a cancelled or failed recording and a reply without
                        // data, as decided by CaptureVideoContract.parseResult.
                        if (result != null) {
                            // The Uri is only used as a success signal; the result is built from
                            // the file whose Uri was passed as EXTRA_OUTPUT.
                            sendVideoResult(tempVideoFile);
                        } else {
                            callback.call(generateFailResult("拍摄失败"));
                        }
                    }
                });

        //创建相机权限申请帮助类
        //拍摄视频,需要相机权限
        permissionHelper = new PermissionHelper(componentActivity, Manifest.permission.CAMERA,
                new PermissionListener() {
                    // Both denial paths end the call with the same failure message and never start
                    // a capture.
                    @Override
                    public void onPermissionDeniedEver() {
                        callback.call(generateFailResult("插件所需权限被拒绝"));
                    }

                    @Override
                    public void onPermissionDeniedOnce() {
                        callback.call(generateFailResult("插件所需权限被拒绝"));
                    }

                    // Runs with the duration and quality fields saved by handler before the
                    // permission request.
                    @Override
                    public void onPermissionGranted() {
                        //去拍摄
                        startCapture(duration, quality);
                    }
                });
    }

    /**
     * bridge调用入口方法
     *
     * @param params       参数
     *                     duration:拍摄视频最长时间,单位毫秒
     *                     quality:视频质量，0或1,0代表低质量，1代表高质量
     * @param localCallback 回调
     */
    @Override
    public void handler(AbstractMap<String, Object> params, Callback localCallback) {
        super.handler(params, localCallback);
        // 0 is the fallback value handed to ConvertUtil.toInt when duration is absent.
        duration = ConvertUtil.toInt(params.get("duration"), 0);

        quality = ConvertUtil.toInt(params.get("quality"), 0);
        //quality除了0和1外的值都默认为0
        if ((quality != 0) && (quality != 1)) {
            // For example, quality 5 or -1 becomes 0, so only 0 and 1 ever reach
            // EXTRA_VIDEO_QUALITY.
            quality = 0;
        }

        //AndroidManifest.xml中声明了相机权限时先申请权限
        boolean cameraPermissionDeclared = AppUtil.isPermissionInManifest(activity, Manifest.permission.CAMERA);
        // When CAMERA is not declared, capture starts without any runtime request; when it is
        // declared, capture waits for onPermissionGranted.
        if (cameraPermissionDeclared) {
            permissionHelper.requestPermission(activity);
        } else {
            //直接去拍摄
            startCapture(duration, quality);
        }
    }

    private void startCapture(int duration, int quality) {
        //生成临时文件
        try {
            // A new mp4 temp file is created for every capture, and its Uri is given as
            // EXTRA_OUTPUT so the camera app writes the recording there.
            tempVideoFile = FileManager.createTmpFile(activity, "mp4");
            Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempVideoFile.getUri());
            //限制时长,单位秒
            captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, duration / 1000);
            // 录像质量 0:低质量 1:高质量
            captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);
            // The result arrives later in the callback registered in the constructor.
            captureLauncher.launch(captureIntent);
        } catch (IOException e) {
            e.printStackTrace();
            // No capture is launched in this case, and the IOException message is prefixed to the
            // failure text.
            callback.call(generateFailResult("拍摄异常:" + e.getMessage()));
        }
    }

    /**
     * 根据拍摄的文件生成临时文件，并发送结果给js
     *
     * @param fileBean 拍摄的视频文件
     */
    private void sendVideoResult(FileBean fileBean) {
        // Converts the captured file into a TempFile, then into JSON under the key "tempFile" in a
        // success result.
        try {
            //根据拍摄的文件生成临时文件
            TempFile tempFile = FileManager.createTempFileFromFileBean(activity, fileBean);
            //将临时文件转换成JSONObject对象
            JSONObject tempVideoFileJsonObject = ConvertUtil.toJsonObject(tempFile);
            if (tempVideoFileJsonObject != null) {
                HashMap<String, Object> result = generateSuccessResult();
                result.put("tempFile", tempVideoFileJsonObject);
                callback.call(result);
            } else {
                // A null JSON conversion gives a failure result without a message.
                callback.call(generateFailResult());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException from the conversion ends in failure with the exception message.
            callback.call(generateFailResult(e.getMessage()));
        }
    }


    /**
     * 返回插件名字
     *
     * @return 插件名字
     */
    @Override
    public String getPluginName() {
        return "captureVideo";
    }
}
