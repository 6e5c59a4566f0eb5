/*
 * Opens a named SQLite database through SqliteManager, passing the activity and the dbPath fixed
 * when the plugin was built. It runs synchronously on the calling thread. The manager's boolean
 * becomes either a success result or a fail result without a message.
 */
package com.zennevio.jsfountain.plugins.sqlite;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.db.SqliteManager;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;

public class SqliteOpenDatabasePlugin extends BasePlugin {
    /**
     * Set once by the constructor and passed unchanged to every open call, null included.
     */
    private String dbPath = null;

    public SqliteOpenDatabasePlugin(Activity activity, String dbPath) {
        super(activity);
        this.dbPath = dbPath;
    }

    @Override
    public String getPluginName() {
        return "sqliteOpenDatabase";
    }

    @Override
    public void handler(AbstractMap<String, Object> requestMap, Callback callback) {
        super.handler(requestMap, callback);
        String name = ConvertUtil.toString(requestMap.get("name"));
        if(StringUtil.isBlank(name)) {
            callback.call(generateFailResult("入参name为空"));
            return;
        }

        try {
            // A false return and a thrown exception both fail, but only the exception case passes
            // the exception into the fail result.
            boolean ok = SqliteManager.getInstance().sqliteOpenDatabase(activity, name, dbPath);
            if(ok) {
                callback.call(generateSuccessResult());
            }else {
                callback.call(generateFailResult());
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.call(generateFailResult(e));
        }
    }
}
