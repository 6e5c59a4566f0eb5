/*
 * Passes a transaction operation string for a named database to SqliteManager. Unlike the execute
 * and select plugins, it validates name and operation on the calling thread, so those failures are
 * reported synchronously. Only the manager call is queued on SqliteManager.EXECUTOR, and its
 * outcome arrives from there.
 */
package com.zennevio.jsfountain.plugins.sqlite;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.db.SqliteManager;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;

public class SqliteTransactionPlugin extends BasePlugin {
    public SqliteTransactionPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "sqliteTransaction";
    }

    @Override
    public void handler(AbstractMap<String, Object> requestMap, Callback callback) {
        super.handler(requestMap, callback);
        String name = ConvertUtil.toString(requestMap.get("name"));
        String operation = ConvertUtil.toString(requestMap.get("operation"));
        if(StringUtil.isBlank(name)) {
            callback.call(generateFailResult("入参name为空"));
            return;
        }
        // operation is passed to the manager as given, and this plugin checks nothing about it
        // beyond it being non-blank.
        if(StringUtil.isBlank(operation)) {
            callback.call(generateFailResult("入参operation为空"));
            return;
        }

        SqliteManager.EXECUTOR.execute(() -> {
            try {
                // A false result from the manager fails without details, while an exception fails
                // with the exception attached.
                boolean ok = SqliteManager.getInstance().sqliteTransaction(name, operation);
                if(ok) {
                    callback.call(generateSuccessResult());
                }else {
                    callback.call(generateFailResult());
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.call(generateFailResult(e));
            }
        });
    }
}
