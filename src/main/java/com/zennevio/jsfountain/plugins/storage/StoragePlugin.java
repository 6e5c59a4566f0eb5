/*
 * Base class for the storage plugins. It holds an optional HostProvider and turns that provider's
 * host into a storage name, which subclasses use as their default sandbox.
 */
package com.zennevio.jsfountain.plugins.storage;

import android.app.Activity;

import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.LogUtil;

public abstract class StoragePlugin extends BasePlugin {
    protected final String tag = StoragePlugin.class.getSimpleName();

    private HostProvider hostProvider;

    public StoragePlugin(Activity activity, HostProvider hostProvider) {
        super(activity);
        this.hostProvider = hostProvider;
    }

    protected String getStorageName() {
        String host = null;
        if(hostProvider != null) {
            host = hostProvider.getHost();
        }
        LogUtil.d(tag, "host:" + host);
        // Dots and colons become underscores, so host a.b:8080 gives a_b_8080. A null provider or
        // a null host gives null.
        String storageName = host == null? null:host.replace(".", "_").replace(":","_");
        LogUtil.d(tag, "storageName:" + storageName);
        return storageName;
    }

    public interface HostProvider {
        /**
         * 获取域名
         */
        String getHost();
    }
}
