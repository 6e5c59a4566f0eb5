/*
 * Writes a key/value string pair into a SharedPreferencesUtil store and then reports success. The
 * store is the request's sandbox or, when that is blank, the host-derived storage name.
 */
package com.zennevio.jsfountain.plugins.storage;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.SharedPreferencesUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;

public class SetStoragePlugin extends StoragePlugin {
    public SetStoragePlugin(Activity activity, HostProvider hostProvider) {
        super(activity, hostProvider);
    }

    @Override
    public String getPluginName() {
        return "setStorage";
    }

    @Override
    public void handler(AbstractMap<String, Object> requestMap, Callback callback) {
        super.handler(requestMap, callback);
        String key = ConvertUtil.toString(requestMap.get("key"));
        if(StringUtil.isBlank(key)) {
            callback.call(generateFailResult("入参key为空"));
            return;
        }
        String value = ConvertUtil.toString(requestMap.get("value"));
        // Unlike key, value is checked only for null, so an empty string is accepted and stored.
        if(value == null) {
            callback.call(generateFailResult("入参value为空"));
            return;
        }
        // This is the same fallback the get plugin uses, so a value written without a sandbox is
        // read back without one.
        String sandbox = ConvertUtil.toString(requestMap.get("sandbox"));
        if(StringUtil.isBlank(sandbox)) {
            sandbox = getStorageName();
        }

        // Success is reported right after put returns, and the result carries no data.
        SharedPreferencesUtil.put(activity, sandbox, key, value);
        callback.call(generateSuccessResult());
    }
}
