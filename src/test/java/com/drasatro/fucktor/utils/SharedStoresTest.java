/*
 * Round-trip tests for the two key-value stores. Each test writes every supported value type into
 * the store file "t", removes one key, commits, and then writes one more key without committing. A
 * fresh instance on the same name must then see exactly the committed state. The defaults passed
 * to the getters stand for absent keys.
 */
package com.drasatro.fucktor.utils;

import android.content.Context;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** JSONShared and BinaryShared: committed values survive a new instance on the same file. */
@RunWith(RobolectricTestRunner.class)
public class SharedStoresTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void jsonSharedKeepsCommittedValues() throws Exception {
        JSONShared s = new JSONShared(ctx, "t");
        s.put("s", "v");
        s.put("i", 3);
        s.put("l", 1L << 40);
        s.put("d", 1.5);
        s.put("b", true);
        s.put("a", new JSONArray().put(1));
        s.put("o", new JSONObject().put("k", 2));
        s.put("gone", "x");
        s.remove("gone");
        s.commit();
        // Written after commit and never committed, so the new instance reading the file must not
        // see it.
        s.put("late", "x");
        JSONShared t = new JSONShared(ctx, "t");
        assertEquals("v", t.getString("s", null));
        assertEquals(3, t.getInteger("i", 0));
        assertEquals(1L << 40, t.getLong("l", 0));
        assertEquals(1.5, t.getDouble("d", 0), 0);
        assertTrue(t.getBoolean("b", false));
        assertEquals(1, t.getJSONArray("a", null).length());
        assertEquals(2, t.getJSONObject("o", null).getInt("k"));
        // Getting the default "d" back here and on the next line shows that both the removed key
        // and the uncommitted key are absent from the file.
        assertEquals("d", t.getString("gone", "d"));
        assertEquals("d", t.getString("late", "d"));
    }

    @Test
    public void binarySharedKeepsCommittedValues() {
        BinaryShared s = new BinaryShared(ctx, "t");
        // The cast selects put(String, Object). The null value is stored but reads back as absent,
        // so getString below returns its default.
        s.put("n", (Object) null);
        s.put("s", "v");
        s.put("i", 3);
        s.put("l", 1L << 40);
        s.put("d", 1.5);
        s.put("b", true);
        s.put("a", new BinaryArray().add("x"));
        s.put("m", (Object) new BinaryMap().put((byte) 1, 2));
        s.put("gone", "x");
        s.remove("gone");
        s.commit();
        s.put("late", "x");
        BinaryShared t = new BinaryShared(ctx, "t");
        assertEquals("d", t.getString("n", "d"));
        assertEquals("v", t.getString("s", null));
        assertEquals(3, t.getInteger("i", 0));
        assertEquals(1L << 40, t.getLong("l", 0));
        assertEquals(1.5, t.getDouble("d", 0), 0);
        assertTrue(t.getBoolean("b", false));
        assertEquals("x", t.getBinaryArray("a", null).get(0));
        assertEquals(2, t.getBinaryMap("m", null).get((byte) 1));
        assertEquals("d", t.getString("gone", "d"));
        assertEquals("d", t.getString("late", "d"));
    }
}
