/*
 * Lets a plugin caller pick any file through the system picker and returns a temp-file
 * description. handler requests READ_EXTERNAL_STORAGE; on grant, the listener launches an
 * ACTION_GET_CONTENT picker through a launcher registered in the constructor. The picked Uri goes
 * to handleUri, which copies the content to a temp file through FileManager and answers with its
 * JSON form under tempFile. Denial, cancel, conversion failure and copy errors each answer with a
 * fail result.
 */
package com.zennevio.jsfountain_extension_choosefile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.file.FileBean;
import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.permission.PermissionHelper;
import com.zennevio.jsfountain.permission.PermissionListener;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSystemFilePlugin extends BasePlugin {
    private PermissionHelper permissionHelperRead;
    private ActivityResultLauncher<Intent> activityResultLauncher;

    public ChooseSystemFilePlugin(Activity activity) {
        super(activity);
        // The listener reads activityResultLauncher only when the grant arrives, after this
        // constructor has assigned it below.
        permissionHelperRead = new PermissionHelper((ComponentActivity) activity, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                // Any MIME type is offered, and CATEGORY_OPENABLE limits the picker to items that
                // can be opened as a stream, which the copy in handleUri reads.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                activityResultLauncher.launch(intent);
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
        // registerForActivityResult must run before the activity reaches STARTED, so this plugin
        // has to be built early in the activity's life; registering later throws
        // IllegalStateException.
        activityResultLauncher = ((ComponentActivity) activity).registerForActivityResult(new ChooseSystemFileContract(), new ActivityResultCallback<Intent>() {
            @Override
            public void onActivityResult(Intent result) {
                // The contract returns null when the picker is cancelled or returns no data
                // Intent.
                if (result != null) {
                    handleUri(result.getData());
                } else {
                    if (callback != null) {
                        callback.call(generateFailResult("选文件失败"));
                    }
                }
            }
        });
    }

    @Override
    public void handler(AbstractMap<String, Object> jsonParam, Callback callback) {
        super.handler(jsonParam, callback);
        permissionHelperRead.requestPermission(activity);
    }

    private void handleUri(Uri uri) {
        try {
            FileBean fileBean = FileManager.copyPublicUriToTmp(activity, uri);
            // If the conversion gives null, a generic fail result goes out instead of tempFile.
            JSONObject tempFileObj = ConvertUtil.toJsonObject(FileManager.createTempFileFromFileBean(activity, fileBean));
            if (tempFileObj != null) {
                HashMap<String, Object> data = generateSuccessResult();
                data.put("tempFile", tempFileObj);
                callback.call(data);
            } else {
                this.callback.call(generateFailResult());
            }
        } catch (IOException | JSONException e) {
            // Copy and JSON errors become a fail result that carries the exception message.
            e.printStackTrace();
            this.callback.call(generateFailResult(e.getMessage()));
        }
    }

    @Override
    public String getPluginName() {
        return "chooseSystemFile";
    }
}
