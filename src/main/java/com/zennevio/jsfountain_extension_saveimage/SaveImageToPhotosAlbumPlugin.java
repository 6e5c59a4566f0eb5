/*
 * Saves an image file, given by path, into the device photo album. handler checks the path, turns
 * it into a content uri and asks for write-storage permission. When permission is granted, the
 * listener decodes a bitmap from that uri, inserts it through MediaStore and reports success or
 * failure; a denial reports failure. The uri field carries each request's data from handler to the
 * listener, so it must be set before requestPermission runs.
 */
package com.zennevio.jsfountain_extension_saveimage;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.permission.PermissionHelper;
import com.zennevio.jsfountain.permission.PermissionListener;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.BitmapUtil;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;

/**
 * @Description 保存图片到相册插件类
 */
public class SaveImageToPhotosAlbumPlugin extends BasePlugin {

    private PermissionHelper permissionHelperWrite;
    /**
     * Set by handler for each request and read by the grant listener; a later request overwrites
     * it.
     */
    private Uri uri;

    public SaveImageToPhotosAlbumPlugin(Activity activity) {
        super(activity);
        permissionHelperWrite = new PermissionHelper(((ComponentActivity) activity), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Bitmap mBitmap = null;
                try {
                    // Decodes from the uri with 800 by 800 passed as the requested size. A missing
                    // file ends the request with a failure result before anything is inserted.
                    mBitmap = BitmapUtil.decodeSampledBitmap(activity, uri, 800, 800);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callback.call(generateFailResult("生成Bitmap失败"));
                    return;
                }
                String insertedUrl = insertImage(activity, mBitmap);
                // insertImage yields the inserted image's uri string, or null when MediaStore
                // could not insert it.
                if (insertedUrl != null) {
                    callback.call(generateSuccessResult());
                } else {
                    callback.call(generateFailResult("保存失败"));
                }
            }

            @Override
            public void onPermissionDeniedOnce() {
                callback.call(generateFailResult("插件所需权限被拒绝"));
            }

            @Override
            public void onPermissionDeniedEver() {
                callback.call(generateFailResult("插件所需权限被拒绝"));
            }
        });
    }

    @Override
    public void handler(AbstractMap<String, Object> input, Callback callback) {
        // Runs before any early return, because both the failure calls below and the listener
        // results report through the inherited callback.
        super.handler(input, callback);

        String path = ConvertUtil.toString(input.get("path"));

        if (StringUtil.isBlank(path)) {
            callback.call(generateFailResult("入参path为空"));
            return;
        }

        // private的file，需要转成uri
        uri = FileUtil.getUriForFile(activity, new File(path));
        if (uri == null) {
            callback.call(generateFailResult("生成Uri失败"));
            return;
        }

        permissionHelperWrite.requestPermission(activity);
    }

    /**
     * 保存图片到本地
     *
     * @param activity
     * @param bitmap
     */
    private String insertImage(Activity activity, Bitmap bitmap) {
        // A timestamp with second resolution in yyyyMMdd_HHmmss form; with a JPEG_ prefix it
        // serves as both title and description.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        return MediaStore.Images.Media.insertImage(
                activity.getContentResolver(),
                bitmap,
                "JPEG_" + timeStamp,
                "JPEG_" + timeStamp);
    }

    @Override
    public String getPluginName() {
        return "saveImageToPhotosAlbum";
    }
}
