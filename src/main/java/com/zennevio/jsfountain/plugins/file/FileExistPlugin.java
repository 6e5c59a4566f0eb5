/*
 * Reports whether a file at a given path can be opened, returning a boolean under the key exist.
 * The path becomes a Uri through FileUtil, and canOpenUri probes it by opening and closing a
 * stream through the activity's ContentResolver. A blank path or a null Uri gives a fail result,
 * but once a Uri exists the call succeeds with either true or false.
 */
package com.zennevio.jsfountain.plugins.file;

import android.app.Activity;
import android.net.Uri;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.jsfountain.utils.LogUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.File;
import java.util.AbstractMap;
import java.util.HashMap;

/**
 * 检测文件是否存在
 */
public class FileExistPlugin extends BasePlugin {

    public FileExistPlugin(Activity activity) {
        super(activity);
    }

    /**
     * 判断是否可读取该Uri
     */
    private boolean canOpenUri(Uri uri) {
        if (uri != null) {
            try {
                // Any failure here, whether the file is missing or unreadable or the resolver
                // returns a null stream that makes close throw, is caught and counts as not
                // existing, so an existing but unreadable file reports false.
                activity.getContentResolver().openInputStream(uri).close();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void handler(AbstractMap<String, Object> arg, Callback callback) {
        super.handler(arg, callback);
        String path = ConvertUtil.toString(arg.get("path"));
        if (StringUtil.isBlank(path)) {
            callback.call(generateFailResult("入参path为空"));
            return;
        }

        Uri uri = FileUtil.getUriForFile(activity,new File(path));
        if (uri == null) {
            callback.call(generateFailResult("生成Uri失败"));
            return;
        }
        try {
            LogUtil.d("TAG", "uri:" + uri.toString());
            boolean result = canOpenUri(uri);
            HashMap<String, Object> success = generateSuccessResult();
            success.put("exist", result);
            callback.call(success);
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.call(generateFailResult(ex.getMessage()));
        }
    }

    @Override
    public String getPluginName() {
        return "isFileExist";
    }
}
