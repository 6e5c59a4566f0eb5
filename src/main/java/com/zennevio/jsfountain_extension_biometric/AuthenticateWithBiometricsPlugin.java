/*
 * Runs a biometric check for a plugin call and reports whether it passed. handler first asks
 * BiometricManager whether strong biometrics can be used; if not, it answers at once with a fail
 * result that names the reason. Otherwise it shows the prompt built once in the constructor. The
 * prompt's callbacks answer later through callbackResult, which sends a success-form result
 * carrying a boolean success flag.
 */
package com.zennevio.jsfountain_extension_biometric;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.concurrent.Executor;

public class AuthenticateWithBiometricsPlugin extends BasePlugin {
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * The capability check in handler and the prompt both use BIOMETRIC_STRONG, so they agree on
     * what counts as usable.
     */
    private int authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG;

    public AuthenticateWithBiometricsPlugin(Activity activity) {
        super(activity);
        // The main executor makes the authentication callbacks run on the UI thread.
        executor = ContextCompat.getMainExecutor(activity);
        // BiometricPrompt needs a FragmentActivity, so this cast throws ClassCastException for any
        // other Activity.
        biometricPrompt = new BiometricPrompt((FragmentActivity) activity, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // An error, including the user pressing the negative button or dismissing the
                // prompt, ends the call with success false; the error code and text are not passed
                // on.
                callbackResult(false);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                callbackResult(true);
            }

            @Override
            public void onAuthenticationFailed() {
                // A single unrecognised attempt leaves the prompt open for another try, so nothing
                // is reported here.
                super.onAuthenticationFailed();
            }
        });

        // A negative button text is required because device credentials are not among the allowed
        // authenticators; without it, build would throw.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("验证")
                .setSubtitle("基于生物识别进行验证")
                .setAllowedAuthenticators(authenticators)
                .setNegativeButtonText("取消")
                .build();
    }

    @Override
    public void handler(AbstractMap<String, Object> jsonParam, Callback callback) {
        super.handler(jsonParam, callback);
        int canAuthenticate = BiometricManager.from(activity).canAuthenticate(authenticators);
        switch (canAuthenticate) {
            case BiometricManager.BIOMETRIC_SUCCESS: {
                // authenticate has to be called on the main thread, so the call is posted there
                // whatever thread handler runs on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        biometricPrompt.authenticate(promptInfo);
                    }
                });
                break;
            }
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE: {
                callback.call(generateFailResult("设备硬件暂不可用"));
                break;
            }
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED: {
                callback.call(generateFailResult("设备还没有录入生物识别信息"));
                break;
            }
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE: {
                callback.call(generateFailResult("设备硬件不支持"));
                break;
            }
            default:
                // Any other status, such as a required security update, is reported with its
                // numeric code appended.
                callback.call(generateFailResult("其他错误：" + canAuthenticate));
        }
    }

    private void callbackResult(boolean success) {
        // Both outcomes use the success-form result, so the caller must read the success flag; the
        // reply goes through the inherited callback field that handler passed to super.handler.
        HashMap<String, Object> result = generateSuccessResult();
        result.put("success", success);
        callback.call(result);
    }

    @Override
    public String getPluginName() {
        return "authenticateWithBiometrics";
    }
}
