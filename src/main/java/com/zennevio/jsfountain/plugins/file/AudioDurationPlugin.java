/*
 * Looks up the length of an audio file given by a path and returns it under the key duration. The
 * path is turned into a File and then a Uri by FileUtil, and AudioUtil reads the duration from
 * that Uri. A blank path or a null Uri stops early with a fail result, before any audio work is
 * done.
 */
package com.zennevio.jsfountain.plugins.file;

import android.app.Activity;
import android.net.Uri;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.AudioUtil;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.File;
import java.util.AbstractMap;
import java.util.HashMap;

/**
 * 获取音频时长
 */
public class AudioDurationPlugin extends BasePlugin {

    public AudioDurationPlugin(Activity activity) {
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
            // The long is passed through in whatever unit AudioUtil returns, and any exception it
            // throws becomes a fail result carrying its message.
            long duration = AudioUtil.getAudioDuration(activity,uri);
            HashMap<String, Object> result = generateSuccessResult();
            result.put("duration", duration);
            callback.call(result);
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.call(generateFailResult(ex.getMessage()));
        }
    }

    @Override
    public String getPluginName() {
        return "getAudioDuration";
    }
}
