/*
 * Handles the "pauseRecord" call from the page. It checks the shared RecordAudioManager for an
 * active recording with a path. On Android 7.0 (API 24) and above it pauses that recording and
 * replies with a success result flagged "success" true; otherwise it replies with a fail message.
 * Pausing leaves isRecording true, so ResumeRecordPlugin's identical check still passes
 * afterwards.
 */
package com.zennevio.jsfountain_extension_recordaudio;

import android.app.Activity;
import android.os.Build;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;

import java.util.AbstractMap;
import java.util.HashMap;

public class PauseRecordPlugin extends BasePlugin {

    public PauseRecordPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> mMap, Callback callback) {
        super.handler(mMap, callback);
        if (RecordAudioManager.getInstance().isRecording() && RecordAudioManager.getInstance().getPathNow() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                RecordAudioManager.getInstance().pauseRecord();
                HashMap<String, Object> resultMap = generateSuccessResult();
                resultMap.put("success", true);
                callback.call(resultMap);
            } else {
                callback.call(generateFailResult("Android7.0以下不支持该插件,请升级后重试"));
            }
        } else {
            callback.call(generateFailResult("未发现正在执行的录音进程"));
        }
    }

    @Override
    public String getPluginName() {
        return "pauseRecord";
    }
}
