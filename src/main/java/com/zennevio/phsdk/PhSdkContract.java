/*
 * Launches the intent it is given unchanged and, for the result, returns the returned intent only
 * when the code is RESULT_OK; any other code gives null.
 */
package com.zennevio.phsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

public class PhSdkContract extends ActivityResultContract<Intent, Intent> {
    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public Intent parseResult(int resultCode, Intent intent) {
        if(resultCode == Activity.RESULT_OK){
            if(intent == null) {
                return null;
            }
            return intent;
        }
        return null;
    }
}
