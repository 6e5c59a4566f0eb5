/*
 * Bridge call "installApk": takes the full path of a file, turns it into a Uri through
 * FileUtil.getUriForFile and hands that Uri to AppUtil.installApk. The path result of the
 * downloadFile call can be passed straight in.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;
import android.net.Uri;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.AppUtil;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.File;
import java.util.AbstractMap;

/**
 * 安装 apk，可直接使用下载文件接口path调用<br>
 * 入参：path -> String，文件的全路径<br>
 * 返回：status -> Boolean，安装成功|失败，true：状态正常<br>
 *      message -> String，描述信息<br>
 */
public class ApkInstallPlugin extends BasePlugin {

    public ApkInstallPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        String filePath = ConvertUtil.toString(data.get("path"));
        // A missing or blank path fails early with a message, before any File or Uri is built.
        if (StringUtil.isBlank(filePath)) {
            callback.call(generateFailResult("入参path为空"));
            return;
        }
        File file = new File(filePath);
        Uri uriForFile = FileUtil.getUriForFile(activity, file);
        AppUtil.installApk(activity, uriForFile);
        // Success means only that installApk returned; nothing here waits for or checks whether
        // the installation itself completes.
        callback.call(generateSuccessResult());
    }

    @Override
    public String getPluginName() {
        return "installApk";
    }
}
