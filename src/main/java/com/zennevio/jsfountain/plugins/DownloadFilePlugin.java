/*
 * Handles the "downloadFile" bridge call. It reads url, an optional header map and a timeout, then
 * downloads through HttpHelper into a tmp folder under FileManager's root path. While the download
 * runs, each change in progress is pushed to the page as an onDownloadProgressUpdate event. On
 * finish, the file is registered with FileManager, wrapped as a TempFile and returned both as a
 * JSON object and as a local path. Download errors and errors while building the result reach the
 * same callback as a fail result.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.base.BaseJsFountainActivity;
import com.zennevio.jsfountain.file.FileBean;
import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.file.TempFile;
import com.zennevio.jsfountain.http.FileCallback;
import com.zennevio.jsfountain.http.HttpHelper;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载文件，js端onDownloadProgressUpdate接受进度<br>
 * 入参：url -> String，下载地址<br>
 *      header -> Object，请求头<br>
 *      timeout -> Double，超时时间，单位毫秒<br>
 * 返回：status -> Boolean，下载成功|失败，true：状态下载成功<br>
 *      message -> String，描述信息<br>
 *      path -> String，下载成功文件的本地路径<br>
 *      tempFile -> Object，下载成功临时文件对象
 */
public class DownloadFilePlugin extends BasePlugin {

    public DownloadFilePlugin(Activity activity) {
        super(activity);
    }

    /**
     * Wraps the percentage in a one-key map, so the page receives an object whose progress field
     * is the number.
     */
    private void sendDownloadProgress(int progress) {
        HashMap<String, Object> result = new HashMap<>(16);
        result.put("progress", progress);
        callJsEvent("onDownloadProgressUpdate", result);
    }

    /**
     * Events go through the host's callJs, which requires the activity to be a
     * BaseJsFountainActivity; with no activity the event is dropped silently.
     */
    private void callJsEvent(String eventName, HashMap<String, Object> result) {
        if (activity != null) {
            ((BaseJsFountainActivity) activity).callJs(eventName, result, null);
        }
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        String url = ConvertUtil.toString(data.get("url"));
        // An empty map is the default, so toStringMap always gets a map even when the caller sends
        // no header.
        Map<String, Object> header = new HashMap<>(16);
        @SuppressWarnings("unchecked")
        Map<String, Object> tmpHeader = (Map<String, Object>) data.get("header");
        if (tmpHeader != null) {
            header = tmpHeader;
        }
        // Timeout is in milliseconds and falls back to 60000, one minute, when the caller gives
        // none.
        long timeout = ConvertUtil.toLong(data.get("timeout"), 60000L);
        // Header and timeout are read first, but only a blank url stops the call.
        if (StringUtil.isBlank(url)) {
            callback.call(generateFailResult("入参url为空"));
            return;
        }
        String dirPath = FileManager.getRootPath(activity) + File.separator + "tmp";
        new HttpHelper().download(url, dirPath, null, ConvertUtil.toStringMap(header), timeout, new FileCallback() {

            // Last progress value sent to the page; it belongs to this one download and starts at
            // 0.
            int progress = 0;

            @Override
            public void onError(String errorMsg) {
                callback.call(generateFailResult(errorMsg));
            }

            @Override
            public void onProgress(int tempProgress) {
                // Only changes are forwarded, so reports of 5, 5, 6 produce two events, 5 and 6. A
                // first report of 0 is not sent because it equals the start value.
                if (tempProgress != progress) {
                    progress = tempProgress;
                    sendDownloadProgress(tempProgress);
                }
            }

            @Override
            public void onFinish(String path) {
                try {
                    // The downloaded file is registered under the "tmp" category before a TempFile
                    // is built from it, so the returned path comes from the TempFile and not from
                    // the raw download path.
                    FileBean fileBean = FileManager.createFile(activity, "tmp", path);
                    TempFile tempFile = FileManager.createTempFileFromFileBean(activity, fileBean);
                    JSONObject tempFileObj = ConvertUtil.toJsonObject(tempFile);
                    // A null conversion is reported as a plain fail result with no message.
                    if (tempFileObj != null) {
                        HashMap<String, Object> result = generateSuccessResult();
                        result.put("tempFile", tempFileObj);
                        result.put("path", tempFile.getPath());
                        callback.call(result);
                    } else {
                        callback.call(generateFailResult());
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    callback.call(generateFailResult(e.getMessage()));
                }
            }
        });

    }

    @Override
    public String getPluginName() {
        return "downloadFile";
    }
}
