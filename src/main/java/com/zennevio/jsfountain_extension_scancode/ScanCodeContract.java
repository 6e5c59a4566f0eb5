/*
 * Maps a scan request to a CaptureActivity launch, and that activity's result back to the scanned
 * text.
 */
package com.zennevio.jsfountain_extension_scancode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

import com.zennevio.jsfountain_extension_scancode.activity.CaptureActivity;

public class ScanCodeContract extends ActivityResultContract<Boolean, String> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Boolean onlyFromCamera) {
        Intent intent = new Intent(context, CaptureActivity.class);
        // The activity gets the inverted flag, so onlyFromCamera true sends hasAlbum false, and
        // false sends true.
        intent.putExtra("hasAlbum", !onlyFromCamera);
        return intent;
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        // Yields null when the result code is not RESULT_OK or no intent came back; the plugin
        // treats null as failure.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return intent.getStringExtra("barCode");
        } else {
            return null;
        }
    }
}
