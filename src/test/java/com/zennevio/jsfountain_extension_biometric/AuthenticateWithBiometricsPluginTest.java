/*
 * Tests authenticateWithBiometrics using the BiometricManager and BiometricPrompt shadows. When
 * the device can authenticate, the posted call opens a prompt, the test ends it with success or an
 * error, and the answer is read by id. A failed or cancelled prompt still answers errCode 0, with
 * success false. A device that cannot authenticate answers errCode 1 straight away.
 */
package com.zennevio.jsfountain_extension_biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;

import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(AppTestRunner.class)
public class AuthenticateWithBiometricsPluginTest {

    /**
     * Returns the shadow of the application's BiometricManager; settings made on it are what the
     * plugin reads later.
     */
    private static ShadowBiometricManager biometrics() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
    }

    @Test
    public void aRecognisedBiometricPasses() throws Exception {
        // Set before launch so the plugin finds usable hardware.
        biometrics().setCanAuthenticate(true);
        Page page = Page.launch();
        page.post("bio", "authenticateWithBiometrics", "{}");
        // Ends the prompt the plugin opened, which is why the call is posted first.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        JSONObject answer = page.await("bio");
        assertEquals(0, answer.getInt("errCode"));
        assertTrue(answer.getBoolean("success"));
    }

    @Test
    public void anErrorOrCancelIsNoSuccessAndMissingHardwareFails() throws Exception {
        biometrics().setCanAuthenticate(true);
        Page page = Page.launch();
        page.post("bio", "authenticateWithBiometrics", "{}");
        // A lockout error counts as an answer, not a failure: errCode 0 with success false.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked");
        JSONObject answer = page.await("bio");
        assertEquals(0, answer.getInt("errCode"));
        assertFalse(answer.getBoolean("success"));

        // Authenticator type 0 with canAuthenticate false means no usable sensor, so the call
        // answers at once and page.call reads it directly.
        biometrics().setAuthenticatorType(0);
        biometrics().setCanAuthenticate(false);
        answer = page.call("authenticateWithBiometrics", "{}");
        assertEquals(1, answer.getInt("errCode"));
        assertEquals("设备硬件不支持", answer.getString("errMsg"));
    }
}
