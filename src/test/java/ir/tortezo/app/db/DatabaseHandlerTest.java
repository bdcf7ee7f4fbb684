/*
 * Exercises DatabaseHandler's direct calls, which return a row id or count, and its listener
 * forms, whose results come through the main looper. Each test starts from a fresh table t. The
 * listener turns every callback into a string in got, so the order of got shows when each callback
 * ran.
 */
package ir.tortezo.app.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.tortezo.app.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** DatabaseHandler: SQL through its calls, values given as parameters. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private final List<Object> got = new ArrayList<>();
    private final ResultListener listener = new ResultListener() {
        public void onInserted(long row) { got.add("inserted " + row); }
        public void onUpdated(int rows) { got.add("updated " + rows); }
        public void onDeleted(int rows) { got.add("deleted " + rows); }
        public void onExecute() { got.add("executed"); }

        // Collects the first column of every row and closes the cursor, which the listener owns
        // here.
        public void onResult(Cursor cursor) {
            while (cursor.moveToNext()) {
                got.add(cursor.getString(0));
            }
            cursor.close();
        }

        public void onFailed(Exception ex) { got.add("failed"); }
    };
    private DatabaseHandler db;

    private static ContentValues name(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        return v;
    }

    @Before
    public void setUp() {
        Host.newProcess();
        db = DatabaseHandler.getInstance();
        db.exec("CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT)");
    }

    @Test
    public void sqlRunsThroughEachCall() {
        // The first row in an empty table gets row id 1.
        assertEquals(1, db.insert("t", null, name("a")));
        db.insert("t", null, name("b"), listener);
        db.exec("INSERT INTO t (name) VALUES (?)", new Object[]{"c"});
        db.exec("INSERT INTO t (name) VALUES (?)", new Object[]{"d"}, listener);
        assertEquals(1, db.update("t", name("A"), "name = ?", new String[]{"a"}));
        db.update("t", name("B"), "name = ?", new String[]{"b"}, listener);
        assertEquals(1, db.delete("t", "name = ?", new String[]{"c"}));
        db.delete("t", "name = ?", new String[]{"d"}, listener);
        db.rawQuery("SELECT name FROM t WHERE id > ? ORDER BY id", new String[]{"0"}, listener);
        Cursor c = db.rawQuery("SELECT count(*) FROM t");
        assertTrue(c.moveToFirst());
        // Only A and B remain after c and d are deleted, so the count is 2.
        assertEquals(2, c.getInt(0));
        c.close();
        Host.idle(0);
        // Listener results do not follow call order. "inserted 2" is b's row id, after a's 1. The
        // query saw only A and B, so both deletes and both updates had run before it.
        assertEquals(Arrays.asList("updated 1", "deleted 1", "A", "B", "inserted 2", "executed"), got);
    }

    @Test
    public void cursorStaysReadableWhileAnotherCallWrites() {
        db.insert("t", null, name("a"));
        Cursor c = db.rawQuery("SELECT name FROM t ORDER BY id");
        // A write made after the query must not disturb the open cursor, which still reads a as
        // its first row.
        db.insert("t", null, name("b"));
        assertTrue(c.moveToFirst());
        assertEquals("a", c.getString(0));
        c.close();
    }

    @Test
    public void badSqlFailsToTheListenerOrTheCaller() {
        // Failures in listener calls go to onFailed, while exec without a listener throws to the
        // caller.
        db.rawQuery("SELECT name FROM none", null, listener);
        db.update("none", name("x"), null, null, listener);
        Host.idle(0);
        assertEquals(Arrays.asList("failed", "failed"), got);
        try {
            db.exec("DROP TABLE none");
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
