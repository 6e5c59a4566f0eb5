/*
 * Ends the current recording and hands its file to the page. handler checks the shared
 * RecordAudioManager for an active recording with a path, then requests RECORD_AUDIO. On grant,
 * stopRecord wraps the current path as a temp file, stops and releases the recorder, and replies
 * with the file's JSON. Denials and an idle manager get fail results.
 */
package com.zennevio.jsfountain_extension_recordaudio;

import android.Manifest;
import android.app.Activity;

import androidx.activity.ComponentActivity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.file.FileBean;
import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.file.TempFile;
import com.zennevio.jsfountain.permission.PermissionHelper;
import com.zennevio.jsfountain.permission.PermissionListener;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StopRecordPlugin extends BasePlugin {

    private PermissionHelper permissionHelperRecordAudio;

    public StopRecordPlugin(Activity activity) {
        super(activity);
        // Requires a ComponentActivity host; the listener replies through the inherited callback
        // field.
        permissionHelperRecordAudio = new PermissionHelper((ComponentActivity) activity, Manifest.permission.RECORD_AUDIO, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                stopRecord();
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
    public void handler(AbstractMap<String, Object> mMap, Callback callback) {
        super.handler(mMap, callback);
        if (RecordAudioManager.getInstance().isRecording() && RecordAudioManager.getInstance().getPathNow() != null) {
            permissionHelperRecordAudio.requestPermission(activity);
        } else {
            callback.call(generateFailResult("未发现正在执行的录音进程"));
        }
    }

    private void stopRecord() {
        try {
            // The path is read before the manager is stopped, because
            // RecordAudioManager.stopRecord sets it to null.
            FileBean mp3FileBean = FileManager.createFileBean(activity, RecordAudioManager.getInstance().getPathNow());
            TempFile tempFile = FileManager.createTempFileFromFileBean(activity, mp3FileBean);
            JSONObject jsonObject = ConvertUtil.toJsonObject(tempFile);
            // When no JSON form is produced, the recorder is not stopped and keeps recording; the
            // page gets a bare fail result.
            if (jsonObject != null) {
                RecordAudioManager.getInstance().stopRecord();
                HashMap<String, Object> resultMap = generateSuccessResult();
                resultMap.put("tempFile", jsonObject);
                callback.call(resultMap);

            } else {
                callback.call(generateFailResult());
            }

        } catch (IOException | JSONException e) {
            // Here too the recorder is left running, and the reply carries only the exception
            // message.
            e.printStackTrace();
            callback.call(generateFailResult(e.getMessage()));
        }
    }


    @Override
    public String getPluginName() {
        return "stopRecord";
    }
}
