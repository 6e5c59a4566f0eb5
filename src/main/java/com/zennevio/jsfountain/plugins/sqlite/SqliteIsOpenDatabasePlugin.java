/*
 * Reports whether a named database is currently open in SqliteManager, running synchronously on
 * the calling thread. A blank name fails at once. Otherwise the success result carries the
 * manager's answer under isOpen.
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

public class SqliteIsOpenDatabasePlugin extends BasePlugin {

    public SqliteIsOpenDatabasePlugin(Activity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "sqliteIsOpenDatabase";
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
            HashMap<String, Object> result = generateSuccessResult();
            // A closed database still gives a success result, with isOpen false. Only an exception
            // from the manager produces a fail result.
            result.put("isOpen", SqliteManager.getInstance().sqliteIsOpenDatabase(name));
            callback.call(result);
        } catch (Exception e) {
            e.printStackTrace();
            callback.call(generateFailResult(e));
        }
    }
}
