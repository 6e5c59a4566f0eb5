/*
 * Reads a string value by key from a SharedPreferencesUtil store chosen by sandbox, falling back
 * to the host-derived storage name when sandbox is blank. The lookup checks contains first. A
 * missing key and a present key whose string read returns null therefore produce two different
 * fail messages.
 */
package com.zennevio.jsfountain.plugins.storage;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.SharedPreferencesUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;
import java.util.HashMap;

public class GetStoragePlugin extends StoragePlugin {
    public GetStoragePlugin(Activity activity, HostProvider hostProvider) {
        super(activity, hostProvider);
    }

    @Override
    public String getPluginName() {
        return "getStorage";
    }

    @Override
    public void handler(AbstractMap<String, Object> requestMap, Callback callback) {
        super.handler(requestMap, callback);
        String key = ConvertUtil.toString(requestMap.get("key"));
        if(StringUtil.isBlank(key)) {
            callback.call(generateFailResult("入参key为空"));
            return;
        }
        // An explicit sandbox selects another store by name. A blank one means the default store
        // for the current host.
        String sandbox = ConvertUtil.toString(requestMap.get("sandbox"));
        if(StringUtil.isBlank(sandbox)) {
            sandbox = getStorageName();
        }

        boolean contains = SharedPreferencesUtil.contains(activity, sandbox, key);
        if(!contains) {
            callback.call(generateFailResult("未查询到缓存记录"));
            return;
        }
        // null is the default passed here, so a null return is what triggers the second failure
        // case.
        String value = SharedPreferencesUtil.getString(activity, sandbox, key, null);
        if(value == null) {
            callback.call(generateFailResult("未查询到缓存数据"));
            return;
        }
        HashMap<String, Object> result = generateSuccessResult();
        result.put("value", value);
        callback.call(result);
    }
}
