/*
 * Passes a capture intent built by the caller straight through to the launched activity. It turns
 * the reply into a Uri, which is null unless the activity returned RESULT_OK together with a
 * non-null intent.
 */
package com.zennevio.jsfountain.plugins.captureVideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CaptureVideoContract extends ActivityResultContract<Intent, Uri> {

    @Override
    public Intent createIntent(@NonNull Context context, Intent intent) {
        return intent;
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        if (intent == null || resultCode != Activity.RESULT_OK) {
            return null;
        }
        // This can still be null when the result intent carries no data Uri.
        return intent.getData();
    }

}
