/*
 * Uploads a local file to a URL for a script request and reports the outcome through the callback.
 * The handler reads url, path (or filePath), name, header, formData, timeout and a start/end pair
 * from the request map, and rejects blank required values before any upload begins. It then turns
 * the path into a Uri and hands everything to HttpHelper.upload. The result arrives later through
 * the FileCallback, whose onError and onFinish each call the script's callback.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;
import android.net.Uri;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.http.FileCallback;
import com.zennevio.jsfountain.http.HttpHelper;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.File;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class UploadFilePlugin extends BasePlugin {

    public UploadFilePlugin(Activity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "uploadFile";
    }

    @Override
    public void handler(AbstractMap<String, Object> requestMap, Callback callback) {
        super.handler(requestMap, callback);
        String url = ConvertUtil.toString(requestMap.get("url"));
        String path = ConvertUtil.toString(requestMap.get("path"));
        String name = ConvertUtil.toString(requestMap.get("name"));
        // A missing header or formData falls back to an empty map, so toStringMap is never given
        // null.
        Map<String, Object> defaultHeader = new HashMap<>();
        Object header = requestMap.get("header");
        if(header != null) {
            defaultHeader = (Map<String, Object>) header;
        }
        Map<String, Object> defaultFormData = new HashMap<>();
        Object formData = requestMap.get("formData");
        if(formData != null) {
            defaultFormData = (Map<String, Object>) formData;
        }
        long timeout = ConvertUtil.toLong(requestMap.get("timeout"), 60000L);
        // The checks run in the order url, path, name, and only the first blank one is reported; a
        // request missing both url and name fails with the url message.
        if(StringUtil.isBlank(url)) {
            callback.call(generateFailResult("入参url为空"));
            return;
        }
        // filePath is an alternate key that is read only when path is blank, so path wins when
        // both are given.
        if(StringUtil.isBlank(path)) {
            Object filePath = requestMap.get("filePath");
            path = ConvertUtil.toString(filePath);
        }
        if(StringUtil.isBlank(path)) {
            callback.call(generateFailResult("入参path为空"));
            return;
        }
        if(StringUtil.isBlank(name)) {
            callback.call(generateFailResult("入参name为空"));
            return;
        }

        // Both default to 0 when absent and are passed to upload unchanged, after the callback
        // argument.
        long start = ConvertUtil.toLong(requestMap.get("start"), 0L);
        long end = ConvertUtil.toLong(requestMap.get("end"), 0L);

        File file = new File(path);
        // The upload receives a Uri string built by FileUtil, not the raw path.
        Uri uri = FileUtil.getUriForFile(activity, file);
        new HttpHelper().upload(activity, url, uri.toString(), name, ConvertUtil.toStringMap(defaultHeader), ConvertUtil.toStringMap(defaultFormData), timeout, new FileCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(String msg) {
                callback.call(generateFailResult("上传失败:" + msg));
            }

            @Override
            public void onFinish(String data) {
                // Success always reports statusCode 200, with the raw response text under data.
                HashMap<String, Object> result = generateSuccessResult();
                result.put("data", data);
                result.put("statusCode", 200);
                callback.call(result);
            }
        }, start, end);
    }
}
