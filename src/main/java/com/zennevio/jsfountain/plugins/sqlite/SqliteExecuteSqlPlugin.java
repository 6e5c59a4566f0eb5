/*
 * Runs a single SQL statement against a named database managed by SqliteManager. All of the work
 * is queued on SqliteManager.EXECUTOR, including the parameter checks. As a result, every
 * callback, success or failure, is delivered from the executor rather than from the caller's
 * thread.
 */
package com.zennevio.jsfountain.plugins.sqlite;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.db.SqliteManager;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;

public class SqliteExecuteSqlPlugin extends BasePlugin {
    public SqliteExecuteSqlPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "sqliteExecuteSql";
    }

    @Override
    public void handler(AbstractMap<String, Object> requestMap, final Callback callback) {
        super.handler(requestMap, callback);
        // The Thread subclass serves only as the Runnable here, and no separate thread is started.
        // Its run body executes on the executor, and handler returns before it starts.
        SqliteManager.EXECUTOR.execute(new Thread() {
            @Override
            public void run() {
                super.run();
                String name = ConvertUtil.toString(requestMap.get("name"));
                String sql = ConvertUtil.toString(requestMap.get("sql"));
                if(StringUtil.isBlank(name)) {
                    callback.call(generateFailResult("入参name为空"));
                    return;
                }
                // name is checked before sql, so a request missing both reports the name message.
                if(StringUtil.isBlank(sql)) {
                    callback.call(generateFailResult("入参sql为空"));
                    return;
                }

                try {
                    SqliteManager.getInstance().sqliteExecuteSql(name, sql);
                    callback.call(generateSuccessResult());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.call(generateFailResult(e));
                }
            }
        });
    }
}
