/*
 * Adapts uCrop to the Activity Result API. The input is a pair of Uris, source first and
 * destination second, and the output is the cropped image's Uri or null.
 */
package com.zennevio.jsfountain_extension_cropimage;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

import com.yalantis.ucrop.UCrop;

public class CropImageContract extends ActivityResultContract<Uri[], Uri> {
    @Override
    public Intent createIntent(@NonNull Context context, Uri[] input) {

        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        // The crop is locked to a 1:1 square with the bottom control bar hidden; an array shorter
        // than two throws here.
        return UCrop.of(input[0], input[1])
                .withAspectRatio(1,1)
                .withOptions(options)
                .getIntent(context);
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        // A cancel or a missing intent gives null, which callers treat as failure.
        if (resultCode == RESULT_OK && intent != null) {
            return UCrop.getOutput(intent);
        }
        return null;
    }
}
