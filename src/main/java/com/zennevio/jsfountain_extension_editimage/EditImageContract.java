/*
 * Opens MyDoodleActivity with the given DoodleParams under the extra key "key_doodle_params", and
 * returns the Uri that the activity sends back in its result intent.
 */
package com.zennevio.jsfountain_extension_editimage;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

import cn.hzw.doodle.DoodleParams;

public class EditImageContract extends ActivityResultContract<DoodleParams, Uri> {
    @Override
    public Intent createIntent(@NonNull Context context, DoodleParams doodleParams) {

        Intent intent = new Intent(context, MyDoodleActivity.class);
        intent.putExtra("key_doodle_params", doodleParams);

        return intent;
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        // Only RESULT_OK with an intent yields its data Uri; a cancel gives null.
        if (resultCode == RESULT_OK && intent != null) {
            return intent.getData();
        }
        return null;
    }
}
