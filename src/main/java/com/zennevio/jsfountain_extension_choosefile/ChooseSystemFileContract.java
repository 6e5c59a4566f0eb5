/*
 * Wraps a ready-made Intent as an activity-result contract: createIntent launches it unchanged,
 * and parseResult returns the data Intent only for RESULT_OK with data, otherwise null, so a
 * cancel and an empty result look the same.
 */
package com.zennevio.jsfountain_extension_choosefile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ChooseSystemFileContract extends ActivityResultContract<Intent, Intent> {
    @Override
    public Intent createIntent(@NonNull Context context, Intent intent) {
        return intent;
    }

    @Override
    public Intent parseResult(int resultCode, @Nullable Intent intent) {
        return resultCode == Activity.RESULT_OK && intent != null ? intent : null;
    }
}
