/*
 * Extends the image picker so that a picked image can be cut to a square before the usual
 * handling. When needCrop is set, the picked file goes to a crop screen that writes into a new
 * temporary jpg, and the crop result handler then processes that temporary file. Without needCrop,
 * the parent's handling runs unchanged.
 */
package com.zennevio.jsfountain_extension_cropimage;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.zennevio.jsfountain.file.FileBean;
import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.plugins.chooseimage.ChooseImagePlugin;

import java.io.IOException;

public class ChooseAndCropImagePlugin extends ChooseImagePlugin {
    private ActivityResultLauncher<Uri[]> activityResultLauncherCropImage;

    /**
     * Set just before each crop launch and read when the result arrives; a second crop launched
     * before the first returns replaces it.
     */
    protected FileBean fileBeanCropImage;

    public ChooseAndCropImagePlugin(Activity activity) {
        super(activity);
    }

    @Override
    protected void initActivityResultLaunchers() {
        super.initActivityResultLaunchers();

        // A null Uri ends with a fail result. Otherwise the four-argument handleImage overload
        // runs, not the two-argument one overridden below.
        activityResultLauncherCropImage = ((ComponentActivity) activity).registerForActivityResult(new CropImageContract(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
                if (null == result)
                    callback.call(generateFailResult("裁剪失败"));
                else{
                    // The cropped image was written to fileBeanCropImage, so that file is what
                    // gets handled, not the returned Uri, within the page's size.
                    handleImage(fileBeanCropImage,800,800,size);
                }
            }
        });
    }

    @Override
    protected void handleImage(FileBean fileBean, int maxSize) {
        if (needCrop) {
            try {

                // An IOException from creating the temporary file is reported as a fail result,
                // and no crop is launched.
                fileBeanCropImage = FileManager.createTmpFile(activity, "jpg");

                activityResultLauncherCropImage.launch(new Uri[]{fileBean.getUri(), fileBeanCropImage.getUri()});
            } catch (IOException e) {
                e.printStackTrace();
                callback.call(generateFailResult(e));
            }
        } else {
            super.handleImage(fileBean, maxSize);
        }
    }
}
