/*
 * Plugin named stopNfcDiscovery that asks the shared NfcManager to release the host activity from
 * tag dispatch and reports a bare success or failure.
 */
package com.zennevio.jsfountain_extension_nfc;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;

import java.util.AbstractMap;

public class StopNfcDiscoveryPlugin extends BasePlugin {

    public StopNfcDiscoveryPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> param, Callback callback) {
        super.handler(param, callback);

        boolean isSuccess = NfcManager.getInstance().stopDiscovery(activity);
        // False covers a missing or disabled adapter as well as init not having succeeded. The
        // failure carries no reason.
        if (isSuccess) {
            callback.call(generateSuccessResult());
        } else {
            callback.call(generateFailResult());
        }
    }

    @Override
    public String getPluginName() {
        return "stopNfcDiscovery";
    }
}
