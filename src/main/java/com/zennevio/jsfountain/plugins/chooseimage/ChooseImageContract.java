/*
 * Opens the system picker on the external MediaStore image collection and returns the chosen
 * item's Uri. It returns null when the user cancels or no intent comes back.
 */
package com.zennevio.jsfountain.plugins.chooseimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.Nullable;

/**
 * 打开系统图库选择图片
 */
public class ChooseImageContract extends ActivityResultContract<Void, Uri> {

    @Override
    public Intent createIntent(Context context, Void input) {
        return new Intent(Intent.ACTION_PICK).setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        // Both checks must pass; a cancelled pick returns a non-OK code and so yields null.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return intent.getData();
        }
        return null;
    }
}
