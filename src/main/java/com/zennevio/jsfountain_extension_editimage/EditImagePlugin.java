/*
 * Lets a page edit an image file in a drawing screen. handler checks the path argument, turns it
 * into a Uri and calls gotoDoodle, which makes a temporary jpg and launches the editor with that
 * file as the save target. When the editor returns a Uri, the temporary file, not the returned
 * Uri, is passed to handleImage. A null result, a blank path or a failed Uri each end with a fail
 * result.
 */
package com.zennevio.jsfountain_extension_editimage;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import cn.hzw.doodle.DoodleParams;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.file.FileBean;
import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.plugins.BaseImagePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;

public class EditImagePlugin extends BaseImagePlugin {
    /**
     * The editor's output file for the current request, set in gotoDoodle and read in the result
     * callback.
     */
    protected FileBean fileBean;
    private ActivityResultLauncher<DoodleParams> activityResultLauncherEditImage;

    public EditImagePlugin(Activity activity) {
        super(activity);
        // Registered in the constructor because registerForActivityResult must be called before
        // the activity reaches the started state.
        activityResultLauncherEditImage = ((ComponentActivity) activity).registerForActivityResult(new EditImageContract(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
                if (null == result) {
                    callback.call(generateFailResult("编辑失败"));
                } else {

                    handleImage(fileBean);
                }
            }
        });
    }

    @Override
    public void handler(AbstractMap<String, Object> paramsMap, Callback callback) {
        super.handler(paramsMap, callback);

        String path = ConvertUtil.toString(paramsMap.get("path"));
        if (StringUtil.isBlank(path)) {
            callback.call(generateFailResult("入参path为空"));
            return;
        }

        Uri uri = FileUtil.getUriForFile(activity, new File(path));

        if (null == uri) {
            callback.call(generateFailResult("生成Uri失败"));
            return;
        }

        // Catches failures other than the IOException handled inside gotoDoodle, such as an error
        // while launching the editor.
        try {
            gotoDoodle(uri);
        } catch (Exception e) {
            e.printStackTrace();
            callback.call(generateFailResult("跳转编辑页面失败:" + e.getMessage()));
        }
    }

    private void gotoDoodle(Uri uri) {
        try {

            fileBean = FileManager.createTmpFile(activity, "jpg");

            DoodleParams doodleParams = new DoodleParams();
            // The image is passed as a Uri string, while the save target is a plain file path.
            doodleParams.mImagePath = uri.toString();
            doodleParams.mSavePath = fileBean.getWholePath();
            doodleParams.mPaintUnitSize = 10;
            activityResultLauncherEditImage.launch(doodleParams);
        } catch (IOException e) {
            e.printStackTrace();
            callback.call(generateFailResult(e.getMessage()));
        }
    }

    @Override
    public String getPluginName() {
        return "editImage";
    }
}
