/*
 * Runs a query against a named database and returns the rows, as a JSONArray, under results. As in
 * the execute plugin, the checks and the query run on SqliteManager.EXECUTOR, so the callback
 * fires on that executor after handler has returned. A null array from the manager becomes a fail
 * result without a message. An exception becomes a fail result that carries it.
 */
package com.zennevio.jsfountain.plugins.sqlite;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.db.SqliteManager;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;
import java.util.HashMap;

import org.json.JSONArray;

public class SqliteSelectSqlPlugin extends BasePlugin {

    public SqliteSelectSqlPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "sqliteSelectSql";
    }

    @Override
    public void handler(AbstractMap<String, Object> requestMap, final Callback callback) {
        super.handler(requestMap, callback);
        // The Thread object is used only as the Runnable handed to the executor, and this call
        // starts no thread of its own.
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
                if(StringUtil.isBlank(sql)) {
                    callback.call(generateFailResult("入参sql为空"));
                    return;
                }

                try {
                    JSONArray jsonArray = SqliteManager.getInstance().sqliteSelectSqlGetJSONArray(name, sql);
                    // Any non-null array counts as success, including an empty one. Only null is
                    // treated as failure.
                    if(jsonArray != null) {
                        HashMap<String, Object> result = generateSuccessResult();
                        result.put("results", jsonArray);
                        callback.call(result);
                    }else {
                        callback.call(generateFailResult());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.call(generateFailResult(e));
                }
            }
        });
    }
}
