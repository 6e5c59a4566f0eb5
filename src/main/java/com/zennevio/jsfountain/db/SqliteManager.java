/*
 * Keeps one shared map from database file names to open SQLite handles, inside a singleton that is
 * created on first use. Callers open a database by id and then run SQL, queries and transaction
 * steps against that same id. Each id gets a ".db" suffix before lookup, so "notes" and "notes.db"
 * name one handle. Query results are read into a JSONArray or a list of maps and the cursor is
 * closed, except for the cursor variant, which hands the open cursor to the caller.
 */
package com.zennevio.jsfountain.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqliteManager {

    /**
     * SQLiteDatabase binds a transaction to the thread that began it, so the plugins run every
     * statement and transaction step on this one thread, in the order the page sent them.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Keys always end in ".db" and are added only by sqliteOpenDatabase; a closed handle stays in
     * the map under its key.
     */
    private HashMap<String, SQLiteDatabase> sqLiteDatabaseMap;
    /**
     * volatile so that a thread passing the unlocked check in getInstance sees a fully built
     * instance.
     */
    private volatile static SqliteManager singleton;
    private final String TAG = SqliteManager.class.getSimpleName();


    private SqliteManager(){
        this.sqLiteDatabaseMap = new HashMap<>();
    }

    //将游标转换为json对象的数组
    private JSONArray convertCursorToJSONArray(Cursor cursor) throws JSONException{
        // Each row becomes one JSONObject keyed by column name: NULL maps to JSONObject.NULL,
        // INTEGER to long and FLOAT to double, so a row (id=1, name=NULL) gives
        // {"id":1,"name":null}.
        JSONArray ja = new JSONArray();
        int columns = cursor.getColumnCount();
        while (cursor.moveToNext()) {
            JSONObject json = new JSONObject();
            for (int i = 0; i < columns; i++) {
                String columnName = cursor.getColumnName(i);
                int type = cursor.getType(i);
                switch (type) {
                    case Cursor.FIELD_TYPE_NULL:
                        json.put(columnName, JSONObject.NULL);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        json.put(columnName, cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        json.put(columnName, cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        json.put(columnName, cursor.getString(i));
                        break;
                    // A BLOB column puts nothing, so its key is absent from that row's object.
                    case Cursor.FIELD_TYPE_BLOB:
                        break;
                }
            }
            // Rows are appended in cursor order, so the array keeps the query's ORDER BY.
            ja.put(json);
        }
        //操作后关闭游标
        cursor.close();
        return ja;
    }

    //将游标转换为Map对象的List
    private List<Map<String, Object>> convertCursorToMapList(Cursor cursor){
        //返回数据
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        //结果列数
        int columns = cursor.getColumnCount();
        while (cursor.moveToNext()) {
            //每条数据
            Map<String, Object> map = new HashMap<String, Object>();
            for (int i = 0; i < columns; i++) {
                String columnName = cursor.getColumnName(i);
                int type = cursor.getType(i);
                switch (type) {
                    case Cursor.FIELD_TYPE_NULL:
                        // Unlike the JSON variant, NULL becomes an empty string here, so a NULL
                        // and an empty text value look the same to the caller.
                        map.put(columnName, "");
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        map.put(columnName, cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        map.put(columnName, cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        map.put(columnName, cursor.getString(i));
                        break;
                    // BLOB columns are left out of the row map.
                    case Cursor.FIELD_TYPE_BLOB:
                        break;
                }
            }
            //塞入每行的数据
            result.add(map);
        }
        //操作后关闭游标
        cursor.close();
        return result;
    }

    /**
     * Returns null for a null id or when nothing is stored under the id; "notes" is looked up as
     * "notes.db".
     */
    private SQLiteDatabase getDatabase(String databaseId){
        if(databaseId == null)
            return null;
        if(this.sqLiteDatabaseMap == null)
            return null;
        if(!databaseId.endsWith(".db"))
            databaseId += ".db";
        return this.sqLiteDatabaseMap.get(databaseId);
    }

    public static SqliteManager getInstance(){
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from each creating one.
        if(singleton == null)
            synchronized (SqliteManager.class) {
                if (singleton == null)
                    singleton = new SqliteManager();
            }
        return singleton;
    }

    /**
     * 关闭数据库
     */
    public void sqliteCloseDatabase(String id) {
        // The handle is closed but stays in the map, so sqliteIsOpenDatabase then reports false
        // and sqliteOpenDatabase reopens it under the same key.
        this.getDatabase(id).close();
    }

    /**
     * 执行SQL命令
     */
    public void sqliteExecuteSql(String id, String sql) {
        this.getDatabase(id).execSQL(sql);
    }

    /**
     * 数据库是否已打开
     */
    public boolean sqliteIsOpenDatabase(String id) {
        return this.getDatabase(id).isOpen();
    }

    /**
     * 打开数据库
     */
    public boolean sqliteOpenDatabase(Context context, String id, String option) {
        if(id == null)
            return false;
        if(this.sqLiteDatabaseMap == null)
            this.sqLiteDatabaseMap = new HashMap<>();
        SQLiteDatabase db = this.getDatabase(id);
        // An id that is already open returns true without opening a second handle; a closed one is
        // opened again.
        if(db != null && db.isOpen())
            return true;
        // Same suffix rule as getDatabase, so the key stored below matches later lookups.
        if(!id.endsWith(".db"))
            id += ".db";

        try{
            // MODE_PRIVATE creates the file in the app's own database directory if it does not
            // exist yet.
            db = context.openOrCreateDatabase(id, Context.MODE_PRIVATE, null);
            if(db != null){
                // Replaces any closed handle stored under the same key.
                this.sqLiteDatabaseMap.put(id, db);
                return true;
            }
            else
                return false;
        }
        catch (Exception ex){
            // Failures are printed and reported as false instead of being thrown.
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 以游标形式查询结果
     * @return Cursor对象
     */
    public Cursor sqliteSelectSqlGetCursor(String id, String sql) {
        SQLiteDatabase db = this.getDatabase(id);
        // No bind arguments, so the SQL runs exactly as given; the returned cursor stays open and
        // the caller must close it.
        return db.rawQuery(sql, null);
    }

    /**
     * 以JSONArray对象返回查询结果的全部数据
     * @return JSONArray对象
     */
    public JSONArray sqliteSelectSqlGetJSONArray(String id, String sql) throws JSONException {
        SQLiteDatabase db = this.getDatabase(id);
        // The cursor is consumed and closed inside the converter.
        Cursor cur = db.rawQuery(sql, null);
        return convertCursorToJSONArray(cur);
    }

    /**
     * 以Map对象列表返回查询结果的全部数据
     * @return List<Map<String, Object>> 对象列表
     */
    public List<Map<String, Object>> sqliteSelectSqlGetListMap(String id, String sql) {
        SQLiteDatabase db = this.getDatabase(id);
        Cursor cur = db.rawQuery(sql, null);
        return convertCursorToMapList(cur);
    }

    /**
     * 事物操作
     */
    public boolean sqliteTransaction(String id, String method) {
        SQLiteDatabase db = this.getDatabase(id);
        // The step name is matched exactly and case-sensitively; begin, then commit or rollback,
        // must be issued on the same thread, as EXECUTOR provides.
        if ("begin".equals(method)) {
            //开启事物

            db.beginTransaction();//开始事务
        }
        else if ("commit".equals(method)) {
            //关闭事物
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//处理完成
        }
        else if ("rollback".equals(method)) {
            //回滚事物
            db.endTransaction();//处理完成
        }
        else {
            // Any other name, including null, returns false without touching the database.
            return false;
        }
        // true only means a known step ran without throwing.
        return true;
    }
}
