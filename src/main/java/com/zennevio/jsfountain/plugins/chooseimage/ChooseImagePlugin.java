/*
 * Gets an image for a JS bridge call, either by taking a photo with the system camera or by
 * picking one from the gallery. The image is then passed with the size limit to handleImage,
 * inherited from BaseImagePlugin. handler reads sourceType, needCrop and size. For "camera" it
 * requests the camera permission first when the manifest declares it, then calls takePicture; for
 * "album" it launches the picker. The launchers registered in the constructor by
 * initActivityResultLaunchers finish the flow: a photo is read back from the file kept in
 * fileBeanTakePicture, while a picked image is first copied to a temp file.
 */
package com.zennevio.jsfountain.plugins.chooseimage;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.file.FileBean;
import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.permission.PermissionHelper;
import com.zennevio.jsfountain.permission.PermissionListener;
import com.zennevio.jsfountain.plugins.BaseImagePlugin;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.AppUtil;
import com.zennevio.jsfountain.utils.ConvertUtil;

import java.io.IOException;
import java.util.AbstractMap;

/**
 * 选择图片
 */
public class ChooseImagePlugin extends BaseImagePlugin {
    protected final String TAG = ChooseImagePlugin.class.getSimpleName();

    //从相机获取:"camera"
    protected static final String SOURCE_TYPE_CAMERA = "camera";
    //从相册获取:"album"
    protected static final String SOURCE_TYPE_ALBUM = "album";

    //打开系统相机
    protected ActivityResultLauncher<Uri> activityResultLauncherTakePicture;
    //打开系统图库
    protected ActivityResultLauncher<Void> activityResultLauncherChooseImage;


    /**
     * Hold values from the latest handler call, which the launcher callbacks read later; size is
     * forwarded to handleImage with each image.
     */
    protected Boolean needCrop;
    protected int size;

    //相机权限申请工具
    private PermissionHelper permissionHelperCamera;
    //存放拍照的临时图片路径
    protected FileBean fileBeanTakePicture;

    /**
     * Launchers are registered first, in the constructor, as AndroidX requires before the activity
     * starts; the permission listener then resumes at takePicture once access is granted.
     */
    public ChooseImagePlugin(Activity activity) {
        super(activity);
        initActivityResultLaunchers();
        //创建相机权限申请帮助类
        //拍照插件,需要相机权限
        permissionHelperCamera = new PermissionHelper((ComponentActivity) activity, Manifest.permission.CAMERA,
                new PermissionListener() {
                    // Both denial paths report the same failure and take no photo.
                    @Override
                    public void onPermissionDeniedEver() {
                        callback.call(generateFailResult("插件所需权限被拒绝"));
                    }

                    @Override
                    public void onPermissionDeniedOnce() {
                        callback.call(generateFailResult("插件所需权限被拒绝"));
                    }

                    @Override
                    public void onPermissionGranted() {
                        takePicture();
                    }
                });
    }

    /**
     * bridge调用入口方法
     *
     * @param params 参数
     *               sourceType:"camera"(从相机获取)或"album"(从相册选)
     *               needCrop:是否需要裁剪
     *               size:图片大小限制，单位KB，0表示不限制
     * @param localCallback 回调时使用的callback, 用于回传结果给js
     */
    @Override
    public void handler(AbstractMap<String, Object> params, Callback localCallback) {
        super.handler(params, localCallback);
        //sourceType
        String sourceType = ConvertUtil.toString(params.get("sourceType"));
        //needCrop
        this.needCrop = ConvertUtil.toBoolean(params.get("needCrop"), false);
        //size
        this.size = ConvertUtil.toInt(params.get("size"), 0);

        // Comparing with the constant first means a null sourceType matches neither branch and
        // reaches the error branch instead of throwing.
        if (SOURCE_TYPE_CAMERA.equals(sourceType)) {
            //从相机获取
            //AndroidManifest.xml中声明了相机权限时先申请权限
            boolean cameraPermissionDeclared = AppUtil.isPermissionInManifest(activity, Manifest.permission.CAMERA);
            if (cameraPermissionDeclared) {
                permissionHelperCamera.requestPermission(activity);
            } else {
                //直接去拍照
                takePicture();
            }
        } else if (SOURCE_TYPE_ALBUM.equals(sourceType)) {
            //从相册选
            activityResultLauncherChooseImage.launch(null);
        } else {
            //入参有误
            localCallback.call(generateFailResult("入参sourceType错误"));
        }
    }

    /**
     * 初始化需要用到的ActivityResultLauncher
     */
    protected void initActivityResultLaunchers() {
        //调用拍照的ActivityResultLauncher初始化
        activityResultLauncherTakePicture = ((ComponentActivity) activity).registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                // TakePicture reports true when the camera saved into the Uri passed at launch,
                // which is why the image is read from fileBeanTakePicture rather than from the
                // result.
                if (result) {
                    handleImage(fileBeanTakePicture, size);
                } else {
                    //拍照失败
                    callback.call(generateFailResult("拍照失败"));
                }
            }
        });
        //调用选图的ActivityResultLauncher初始化
        activityResultLauncherChooseImage = ((ComponentActivity) activity).registerForActivityResult(new ChooseImageContract(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                if (uri != null) {
                    try {
                        //选图成功
                        FileBean fileBeanChooseImage = FileManager.copyPublicPicToTmp(activity, uri);
                        handleImage(fileBeanChooseImage, size);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.call(generateFailResult("选图异常:" + e.getMessage()));
                    }
                } else {
                    //选图失败
                    callback.call(generateFailResult("选图失败"));
                }
            }
        });
    }

    /**
     * 调用系统摄像头拍照
     */
    private void takePicture() {
        //生成供拍照用的临时文件
        try {
            // A new jpg temp file is created for every shot; its Uri becomes the TakePicture
            // output, and the field keeps it for the result callback.
            fileBeanTakePicture = FileManager.createTmpFile(activity, "jpg");
            activityResultLauncherTakePicture.launch(fileBeanTakePicture.getUri());
        } catch (Exception e) {
            e.printStackTrace();
            callback.call(generateFailResult("拍照异常:" + e.getMessage()));
        }
    }

    @Override
    public String getPluginName() {
        return "chooseImage";
    }




}
