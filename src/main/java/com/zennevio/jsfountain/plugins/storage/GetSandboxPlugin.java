/*
 * Returns, under sandbox, the storage name derived from the host provider. This is the store that
 * the get and set storage plugins fall back to. The plugin always reports success, even when
 * getStorageName yields null.
 */
package com.zennevio.jsfountain.plugins.storage;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;

import java.util.AbstractMap;
import java.util.HashMap;

public class GetSandboxPlugin extends StoragePlugin {

    public GetSandboxPlugin(Activity activity, HostProvider provider) {
        super(activity, provider);
    }

    @Override
    public String getPluginName() {
        return "getSandbox";
    }

    @Override
    public void handler(AbstractMap<String, Object> requestMap, Callback callback) {
        super.handler(requestMap, callback);
        String storageName = getStorageName();
        HashMap<String, Object> result = generateSuccessResult();
        result.put("sandbox", storageName);
        callback.call(result);
    }
}
