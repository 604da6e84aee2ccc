/*
 * Checks DatabaseHelper against Robolectric's SQLite. execSQLStatement reports success as a
 * boolean, and getRow returns the query's rows as a JSON array string, each row an object keyed by
 * column name.
 */
package com.veldatro.plugins.utilities.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void runsStatementsAndReturnsRowsAsJson() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "test.db");
        assertTrue(db.execSQLStatement("CREATE TABLE t (name TEXT, score INTEGER, note TEXT)", true));
        assertTrue(db.execSQLStatement("INSERT INTO t VALUES ('ann', 120, NULL), ('bob', 95, 'x')", true));
        JSONArray rows = new JSONArray(db.getRow("SELECT * FROM t ORDER BY score DESC"));
        assertEquals(2, rows.length());
        assertEquals("ann", rows.getJSONObject(0).getString("name"));
        assertEquals(120, rows.getJSONObject(0).getInt("score"));
        // A NULL column is left out of the row's object rather than written as a JSON null.
        assertFalse(rows.getJSONObject(0).has("note"));
        assertEquals("x", rows.getJSONObject(1).getString("note"));
        assertEquals("[]", db.getRow("SELECT * FROM t WHERE score > 1000"));
    }

    @Test
    public void keepsLongIntegersDoublesAndBlobs() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "test.db");
        assertTrue(db.execSQLStatement("CREATE TABLE s (at INTEGER, ratio REAL, data BLOB)", true));
        // 1700000000123 exceeds the int range, so the first assertion shows integers are kept as
        // longs. The REAL must round-trip exactly (delta 0), and the blob comes back
        // Base64-encoded, the bytes 00 FF 10 giving AP8Q.
        assertTrue(db.execSQLStatement("INSERT INTO s VALUES (1700000000123, 0.123456789012, x'00FF10')", true));
        JSONObject row = new JSONArray(db.getRow("SELECT * FROM s")).getJSONObject(0);
        assertEquals(1700000000123L, row.getLong("at"));
        assertEquals(0.123456789012, row.getDouble("ratio"), 0);
        assertEquals("AP8Q", row.getString("data"));
    }

    @Test
    public void badStatementOrQueryFails() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "test.db");
        // A statement on a missing table gives false. A failing query gives null, not the "[]"
        // that a query matching no rows returns.
        assertFalse(db.execSQLStatement("INSERT INTO nowhere VALUES (1)", true));
        assertEquals(null, db.getRow("SELECT * FROM nowhere"));
    }
}
