package com.zennevio.jsfountain.plugins.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.jsfountain.utils.LogUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.File;
import java.util.AbstractMap;

/**
 * 用第三方APP打开文件
 */
public class OpenFilePlugin extends BasePlugin {
    private final String TAG = OpenFilePlugin.class.getSimpleName();

    public OpenFilePlugin(Activity activity) {
        super(activity);
    }

    /**
     * 获取后缀名
     */
    private String getFileExtension(String filename) {
        if (StringUtil.isBlank(filename)) {
            return null;
        }
        // Uses the last dot, so report.tar.gz gives gz; a name ending in a dot gives an empty
        // string, which the handler then rejects as blank.
        int index = filename.lastIndexOf(".");
        if (index == -1) {
            return null;
        }
        return filename.substring(index + 1);
    }

    private final String[][] mimeTypes = {
            //{后缀名，MIME类型}
            {"pdf", "application/pdf"},
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"txt", "text/plain"},
            {"jpg", "image/jpeg"},
            {"jpeg", "image/jpeg"},
            {"png", "image/png"},
            {"mp3", "audio/x-mpeg"},
            {"mp4", "video/mp4"},
            {"", "*/*"},
    };

    private String getMimeType(String extension) {
        if (StringUtil.isBlank(extension)) {
            return null;
        }
        for (String[] item : mimeTypes) {
            String ext = item[0];
            String type = item[1];
            // The match ignores case, so PDF and pdf both map to application/pdf, and the first
            // matching row wins.
            if (extension.equalsIgnoreCase(ext)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public void handler(AbstractMap<String, Object> arg, Callback callback) {
        super.handler(arg, callback);
        String path = ConvertUtil.toString(arg.get("path"));
        if (StringUtil.isBlank(path)) {
            callback.call(generateFailResult("入参path为空"));
            return;
        }
        Uri uri = FileUtil.getUriForFile(activity, new File(path));
        if (uri == null) {
            callback.call(generateFailResult("生成Uri失败"));
            return;
        }
        try {
            // Only the last path segment is examined, so for /a.b/readme the dot in the directory
            // does not count and the call fails for lack of an extension.
            String extension = getFileExtension(new File(path).getName());
            LogUtil.d(TAG, "extension:" + extension);
            if (StringUtil.isBlank(extension)) {
                callback.call(generateFailResult("无法获取文件后缀名"));
                return;
            }
            String mimetype = getMimeType(extension);
            LogUtil.d(TAG, "type:" + mimetype);
            if (StringUtil.isBlank(mimetype)) {
                mimetype = "*/*";
            }
            viewFile(activity, uri, mimetype);
            callback.call(generateSuccessResult());
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.call(generateFailResult(ex.getMessage()));
        }
    }

    /**
     * 预览文档
     */
    private void viewFile(Context context, Uri uri, String mimetype) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N onward the read grant is set so the receiving app may read the Uri;
            // setFlags overwrites any flags set earlier on the intent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
        }
        // setDataAndType is used because setting the data and the type in separate calls would
        // clear the other one.
        intent.setDataAndType(uri, mimetype);
        // If no app handles this data and type, startActivity throws, and the handler's catch
        // turns that into a fail result.
        context.startActivity(intent);
    }

    @Override
    public String getPluginName() {
        return "openFile";
    }
}
