/*
 * Copies a video file, given by path, into the public DCIM/<package name> album. handler checks
 * the path and asks for write-storage permission; on grant, the listener runs saveVideoToAlbum and
 * reports success or failure. Below Android Q the file is copied straight into that folder and a
 * media scan is broadcast. From Q on, a MediaStore row is inserted, the file's bytes are streamed
 * into it, the source file is deleted and IS_PENDING is written as 0.
 */
package com.zennevio.jsfountain_extension_savevideo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.permission.PermissionHelper;
import com.zennevio.jsfountain.permission.PermissionListener;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.AbstractMap;

/**
 * @Description 保存视频到相册插件类
 */
public class SaveVideoToPhotosAlbumPlugin extends BasePlugin {

    private PermissionHelper permissionHelperWrite;
    /**
     * Written by handler and read only when permission is granted; a new request replaces it.
     */
    private String path;

    public SaveVideoToPhotosAlbumPlugin(Activity activity) {
        super(activity);
        permissionHelperWrite = new PermissionHelper(((ComponentActivity) activity), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (saveVideoToAlbum(activity, path)) {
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
        super.handler(input, callback);

        // Stored before the permission request, because the grant listener takes the path from
        // this field, not from input.
        path = ConvertUtil.toString(input.get("path"));

        if (StringUtil.isBlank(path)) {
            callback.call(generateFailResult("入参path为空"));
            return;
        }

        permissionHelperWrite.requestPermission(activity);

    }

    /**
     * 视频保存到相册
     *
     * @param context
     * @param path
     */
    private boolean saveVideoToAlbum(Context context, String path) {

        // Picks the copy strategy by platform level. Both strategies write into DCIM under the
        // package name, but only the Q strategy removes the source file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 10以前的保存方式
            return saveVideoToAlbumBeforeQ(context, path);
        } else {
            // 10以后的保存方式
            return saveVideoToAlbumAfterQ(context, path);
        }
    }

    /**
     * 10以前的保存方式
     *
     * @param context
     * @param path
     */
    private boolean saveVideoToAlbumBeforeQ(Context context, String path) {
        // 先把视频复制到公共相册目录（与10以后相同的DCIM/包名），再通知媒体扫描该文件
        File file = new File(path);
        // For example, a source file movie.mp4 ends up as DCIM/<package name>/movie.mp4, and any
        // existing file of that name is replaced.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), context.getPackageName());
        File target = new File(album, file.getName());
        try {
            // If the folder cannot be created, opening the output stream fails with an IOException
            // and the method returns false.
            album.mkdirs();
            FileUtil.copy(new FileInputStream(file), new FileOutputStream(target));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Asks the media scanner to index the copied file so gallery apps list it.
        context.sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        .setData(Uri.fromFile(target)));
        return true;
    }

    /**
     * 10及以后的保存方式
     *
     * @param context
     * @param path
     */
    private boolean saveVideoToAlbumAfterQ(Context context, String path) {
        // All steps run in one try, so an exception from the insert, the copy or the update makes
        // the method return false.
        try {
            // 1.获取contentResolver
            ContentResolver contentResolver = context.getContentResolver();

            // 2.获取源文件
            File file = new File(path);
            // 3.创建ContentValues，用于向外部提供插入的数据
            ContentValues values = getVideoContentValues(context, file, System.currentTimeMillis());
            // 4.向MediaStore插入数据，插入成功后会返回当前文件的uri
            Uri insertUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            // 5.写入文件内容
            copyFileAfterQ(contentResolver, file, insertUri);

            // 6.更改状态，取消待定标记
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            context.getContentResolver().update(insertUri, values, null, null);

            // 7.保存成功，通知相册更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertUri));
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 拷贝文件到插入的uri，因为要获取到输出流，只有在插入之后才能操作；拷贝后删除源文件
     *
     * @param contentResolver
     * @param insertUri
     */
    private void copyFileAfterQ(ContentResolver contentResolver, File file, Uri insertUri) throws IOException {

        // Only reached from saveVideoToAlbumAfterQ, so on that path the check holds and the copy
        // runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            OutputStream os = contentResolver.openOutputStream(insertUri);
            // Copies the whole source file into the MediaStore entry. An IOException here
            // propagates to the caller, which returns false.
            Files.copy(file.toPath(), os);
            os.close();
            // Runs only after the copy and close have finished without an exception, so the video
            // is moved rather than duplicated.
            file.delete();
        }
    }

    /**
     * 获取视频ContentValues
     *
     * @param context
     * @param file
     * @param nowTime
     * @return
     */
    private ContentValues getVideoContentValues(Context context, File file, long nowTime) {
        // Builds the MediaStore.Video row from the file: its name as title and display name, its
        // size from file.length(), and nowTime in milliseconds for all three date columns.
        ContentValues values = new ContentValues();
        // RELATIVE_PATH exists only from Q on and sets the target folder, for example
        // DCIM/<package name>.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 视频相对于相册根目录的相对路径
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());
        }
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        // The MIME type is fixed at video/mp4, whatever the file extension is.
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, nowTime);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, nowTime);
        values.put(MediaStore.Video.Media.DATE_ADDED, nowTime);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    @Override
    public String getPluginName() {
        return "saveVideoToPhotosAlbum";
    }
}
