/*
 * Starts a microphone recording for the page. handler refuses while the shared RecordAudioManager
 * is already recording and otherwise asks for RECORD_AUDIO. The grant triggers startRecord, which
 * creates a temp file, starts the manager on its path and answers with the file's JSON and path.
 * While recording, each amplitude sample is forwarded to the page's onRecordAmplitudeUpdated
 * function, and denials answer with a fail result.
 */
package com.zennevio.jsfountain_extension_recordaudio;

import android.Manifest;
import android.app.Activity;

import androidx.activity.ComponentActivity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.base.BaseJsFountainActivity;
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

public class StartRecordPlugin extends BasePlugin {

    private PermissionHelper permissionHelperRecordAudio;

    public StartRecordPlugin(Activity activity) {
        super(activity);
        // The activity must be a ComponentActivity or this cast throws. The listener replies
        // through the inherited callback field, since the handler's callback parameter is out of
        // scope here.
        permissionHelperRecordAudio = new PermissionHelper((ComponentActivity) activity, Manifest.permission.RECORD_AUDIO, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                startRecord();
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
        if (RecordAudioManager.getInstance().isRecording()) {
            callback.call(generateFailResult("已有录音进程正在执行中"));
        } else {
            // The reply comes later from the permission listener, not from this method.
            permissionHelperRecordAudio.requestPermission(activity);
        }
    }


    private void startRecord() {
        try {
            // The recorder writes to this bean's whole path, the same file the returned temp file
            // describes.
            FileBean mp3FileBean = FileManager.createTmpFile(activity, "mp3");
            TempFile tempFile = FileManager.createTempFileFromFileBean(activity, mp3FileBean);
            JSONObject jsonObject = ConvertUtil.toJsonObject(tempFile);
            // A null JSON form means no recording is started and a bare fail result is returned.
            if (jsonObject != null) {
                RecordAudioManager.getInstance().startRecord(mp3FileBean.getWholePath(), new RecordAudioListener() {
                    @Override
                    public void onRecordAmplitudeUpdated(int amplitude) {
                        // Runs on the manager's timer thread every 500 ms; for example, an
                        // amplitude of 1200 reaches the page as {amplitude: 1200}.
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("amplitude", amplitude);
                        callJs("onRecordAmplitudeUpdated", hashMap);
                    }
                });
                // The manager only logs a recorder that fails to prepare, and is then not recording.
                if (!RecordAudioManager.getInstance().isRecording()) {
                    callback.call(generateFailResult("录音异常:录音未能启动"));
                    return;
                }

                HashMap<String, Object> resultMap = generateSuccessResult();
                resultMap.put("tempFile", jsonObject);
                resultMap.put("tempFilePath", tempFile.getPath());
                callback.call(resultMap);

            } else {
                callback.call(generateFailResult());
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            callback.call(generateFailResult("录音异常:" + e.getMessage()));
        }
    }

    private void callJs(String functionName, HashMap<String, Object> map) {
        // The cast requires a BaseJsFountainActivity host; a null activity drops the update
        // silently.
        if (activity != null) {
            ((BaseJsFountainActivity) activity).callJs(functionName, map, null);
        }
    }

    @Override
    public String getPluginName() {
        return "startRecord";
    }
}
