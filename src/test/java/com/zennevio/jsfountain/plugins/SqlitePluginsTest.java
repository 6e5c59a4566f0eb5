/*
 * Tests the page's SQLite calls on named databases: open, execute, select, close and reopen,
 * transactions, and errors for unknown names and bad input. An open database stays bound to its
 * name across calls until it is closed. The data survives a close and reopen. The sql and select
 * helpers build JSON by joining strings, so the SQL they pass must not contain double quotes or
 * backslashes.
 */
package com.zennevio.jsfountain.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Page;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SqlitePluginsTest {

    /**
     * Returns only errCode: 0 for success and 1 for failure in these tests.
     */
    private static int sql(Page page, String name, String sql) throws Exception {
        return page.call("sqliteExecuteSql", "{\"name\":\"" + name + "\",\"sql\":\"" + sql + "\"}").getInt("errCode");
    }

    private static JSONArray select(Page page, String name, String sql) throws Exception {
        // results is an array of row objects keyed by column name.
        return page.call("sqliteSelectSql", "{\"name\":\"" + name + "\",\"sql\":\"" + sql + "\"}").getJSONArray("results");
    }

    @Test
    public void openExecuteSelectAndClose() throws Exception {
        Page page = Page.launch();
        assertEquals(0, page.call("sqliteOpenDatabase", "{\"name\":\"notes\"}").getInt("errCode"));
        // Opened as "notes" but asked about as "notes.db"; both names find the same open database.
        assertTrue(page.call("sqliteIsOpenDatabase", "{\"name\":\"notes.db\"}").getBoolean("isOpen"));
        assertEquals(0, sql(page, "notes", "CREATE TABLE n (id INTEGER, t TEXT, v REAL, x TEXT)"));
        assertEquals(0, sql(page, "notes", "INSERT INTO n VALUES (1, 'a', 1.5, NULL)"));
        JSONArray rows = select(page, "notes", "SELECT * FROM n");
        assertEquals(1, rows.length());
        assertEquals(1, rows.getJSONObject(0).getInt("id"));
        assertEquals("a", rows.getJSONObject(0).getString("t"));
        assertEquals(1.5, rows.getJSONObject(0).getDouble("v"), 0);
        // SQL NULL comes back as JSON null, so isNull holds instead of an empty string.
        assertTrue(rows.getJSONObject(0).isNull("x"));
        assertEquals(0, page.call("sqliteCloseDatabase", "{\"name\":\"notes\"}").getInt("errCode"));
        // Once closed, the name reports not open. Reopening it finds the row written before, so
        // the data outlives the close.
        assertFalse(page.call("sqliteIsOpenDatabase", "{\"name\":\"notes\"}").getBoolean("isOpen"));
        assertEquals(0, page.call("sqliteOpenDatabase", "{\"name\":\"notes\"}").getInt("errCode"));
        assertEquals(1, select(page, "notes", "SELECT * FROM n").length());
    }

    @Test
    public void transactionCommitsOrRollsBack() throws Exception {
        Page page = Page.launch();
        page.call("sqliteOpenDatabase", "{\"name\":\"tx\"}");
        sql(page, "tx", "CREATE TABLE t (id INTEGER)");
        assertEquals(0, page.call("sqliteTransaction", "{\"name\":\"tx\",\"operation\":\"begin\"}").getInt("errCode"));
        assertEquals(0, sql(page, "tx", "INSERT INTO t VALUES (1)"));
        // Rollback discards the insert made after begin, leaving the table empty.
        assertEquals(0, page.call("sqliteTransaction", "{\"name\":\"tx\",\"operation\":\"rollback\"}").getInt("errCode"));
        assertEquals(0, select(page, "tx", "SELECT * FROM t").length());
        page.call("sqliteTransaction", "{\"name\":\"tx\",\"operation\":\"begin\"}");
        sql(page, "tx", "INSERT INTO t VALUES (2)");
        page.call("sqliteTransaction", "{\"name\":\"tx\",\"operation\":\"commit\"}");
        assertEquals(2, select(page, "tx", "SELECT * FROM t").getJSONObject(0).getInt("id"));
        // An "end" operation after the commit answers errCode 1, while begin, commit and rollback
        // answer 0.
        assertEquals(1, page.call("sqliteTransaction", "{\"name\":\"tx\",\"operation\":\"end\"}").getInt("errCode"));
    }

    @Test
    public void neverOpenedNameAndBadInputAnswerErrors() throws Exception {
        Page page = Page.launch();
        // A name never opened fails with errCode 1 for select, execute and begin alike.
        assertEquals(1, page.call("sqliteSelectSql", "{\"name\":\"never\",\"sql\":\"SELECT 1\"}").getInt("errCode"));
        assertEquals(1, sql(page, "never", "CREATE TABLE a (b)"));
        assertEquals(1, page.call("sqliteTransaction", "{\"name\":\"never\",\"operation\":\"begin\"}").getInt("errCode"));
        page.call("sqliteOpenDatabase", "{\"name\":\"bad\"}");
        // SQL that does not parse answers errCode 1 and does not break the call.
        assertEquals(1, sql(page, "bad", "NOT SQL"));
        // A blank name is rejected when opening.
        assertEquals(1, page.call("sqliteOpenDatabase", "{\"name\":\" \"}").getInt("errCode"));
    }
}
