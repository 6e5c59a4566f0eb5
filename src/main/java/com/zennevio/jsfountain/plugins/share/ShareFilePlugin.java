/*
 * Offers a file to other apps through the system send action. The path becomes a Uri through
 * FileUtil, and a blank path or a null Uri fails early. Otherwise the Uri is attached as a stream
 * with a wildcard type and a read grant, and the send intent is started directly.
 */
package com.zennevio.jsfountain.plugins.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.File;
import java.util.AbstractMap;

/**
 * 系统分享文件
 */
public class ShareFilePlugin extends BasePlugin {

    public ShareFilePlugin(Activity activity) {
        super(activity);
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
            Intent intent = new Intent(Intent.ACTION_SEND); // 启动分享发送的属性
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri); // 分享的数据
            // Unlike OpenFilePlugin, this grant is added on every Android version, and addFlags
            // keeps any flags already present.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Started without a chooser; if no activity accepts the intent, the exception becomes
            // a fail result.
            activity.startActivity(intent);
            callback.call(generateSuccessResult());
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.call(generateFailResult(ex.getMessage()));
        }
    }

    @Override
    public String getPluginName() {
        return "shareFileWithSystem";
    }
}
