/*
 * Activity-result contract that launches the given Intent unchanged and returns the result Intent
 * on RESULT_OK.
 */
package com.zennevio.jsfountain.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

public class ShowFileChooserContract extends ActivityResultContract<Intent, Intent> {
    @Override
    public Intent parseResult(int resultCode, Intent intent) {
        // Any other result code, including a cancel, gives null, so callers must handle null.
        return resultCode == Activity.RESULT_OK ? intent : null;
    }

    @Override
    public Intent createIntent(@NonNull Context context, Intent intent) {
        return intent;
    }
}
