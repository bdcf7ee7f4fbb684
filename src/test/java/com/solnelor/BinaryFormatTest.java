/*
 * Round-trip tests for the solnelor containers. Values put into a BinaryMap or added to a
 * BinaryArray are turned into bytes by toByteArray and read back by parse, parseBinaryMap or
 * parseBinaryArray, and must keep the same types and values. sample holds each value kind once and
 * assertSample checks it, so one set of checks covers a fresh array, parsed bytes and values taken
 * back out of a map. Other tests cover typed containers, edits made before writing, and bytes that
 * must not parse.
 */
package com.solnelor;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The solnelor binary format: what is put or added comes back the same after toByteArray and parse. */
public class BinaryFormatTest {

    /**
     * A 300-character string of x; 300 is over 255, so its length does not fit in a single byte.
     */
    private static final String LONG = new String(new char[300]).replace('\0', 'x');

    private static BinaryArray sample() {
        BinaryArray a = new BinaryArray();
        a.add((byte) 7).add(true).add((short) -300).add('c').add(123456).add(1.5f).add(-9L).add(2.25)
                .add(new byte[]{1, 2}).add("سلام").add(LONG).add(null);
        a.addBinaryObject(new BinaryMap().put((byte) 1, "in"));
        a.addBinaryArray(new BinaryArray().add(5));
        return a;
    }

    private static void assertSample(BinaryArray a) {
        assertEquals(14, a.getCount());
        assertEquals((byte) 7, a.get(0));
        // A boolean reads back as the byte 1 and a char as a short holding its code, so true is
        // checked as (byte) 1 and 'c' as (short) 'c'.
        assertEquals((byte) 1, a.get(1));
        assertEquals((short) -300, a.get(2));
        assertEquals((short) 'c', a.get(3));
        assertEquals(123456, a.get(4));
        assertEquals(1.5f, a.get(5));
        assertEquals(-9L, a.get(6));
        assertEquals(2.25, a.get(7));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) a.get(8));
        assertEquals("سلام", a.get(9));
        assertEquals(LONG, a.get(10));
        // A null value reads back as a BinaryMap.Null marker object, not as Java null.
        assertTrue(a.get(11) instanceof BinaryMap.Null);
        assertEquals("in", ((BinaryMap) a.get(12)).get((byte) 1));
        assertEquals(5, ((BinaryArray) a.get(13)).get(0));
    }

    @Test
    public void arrayRoundTrips() throws Exception {
        BinaryArray a = sample();
        assertSample(a);
        assertSample((BinaryArray) BinaryBase.parse(a.toByteArray()));
    }

    @Test
    public void mapRoundTrips() throws Exception {
        BinaryMap m = new BinaryMap();
        BinaryArray a = sample();
        // Puts each sample value under its index as a byte key, so reading keys 0 to 13 in order
        // rebuilds a list that assertSample can check.
        for (int i = 0; i < a.getCount(); i++) {
            m.put((byte) i, a.get(i));
        }
        m.put("key", 'k');
        m.put(LONG, (Object) null);
        m.putString(5, "gz", true);
        BinaryMap back = (BinaryMap) BinaryBase.parse(m.toByteArray());
        BinaryArray values = new BinaryArray();
        for (int i = 0; i < a.getCount(); i++) {
            values.add(back.get((byte) i));
        }
        assertSample(values);
        assertEquals((short) 'k', back.get("key"));
        assertTrue(back.get(LONG) instanceof BinaryMap.Null);
        assertEquals("gz", back.getString(5));
    }

    /** The layout BinaryShared and Utils.getPhoneData use: gzip string keys, values typed ahead. */
    @Test
    public void gzipKeysAndValuesRoundTrip() throws Exception {
        BinaryMap m = new BinaryMap(BinaryBase.newType(5, 1), BinaryBase.newType(9, 5));
        m.put("a", "text");
        m.put("n", (Object) null);
        m.put("i", 3);
        m.put("m", new BinaryMap().put((byte) 1, 2L));
        m.put("b", new byte[]{1, 2});
        BinaryMap back = BinaryMap.parseBinaryMap(m.toByteArray());
        assertArrayEquals(new byte[]{1, 2}, (byte[]) back.get("b"));
        assertEquals("text", back.getString("a"));
        assertTrue(back.get("n") instanceof BinaryMap.Null);
        assertEquals(3, back.get("i"));
        assertEquals(2L, ((BinaryMap) back.get("m")).get((byte) 1));
        back.remove("n");
        assertFalse(BinaryMap.parseBinaryMap(back.toByteArray()).has("n"));
    }

    /** Many entries take the four-byte count; replacing and removing keep the size right. */
    @Test
    public void replaceAndRemoveKeepTheBytesRight() throws Exception {
        BinaryArray a = new BinaryArray();
        BinaryMap m = new BinaryMap();
        // 300 entries is more than a single byte can count, so the count is written in its wider
        // four-byte form.
        for (int i = 0; i < 300; i++) {
            a.add("v" + i);
            m.put(i, "v" + i);
        }
        m.put(7, LONG);
        m.remove(8);
        a.putString(7, LONG);
        // Trace of the array: removing index 0 leaves v1 to v299 with LONG at 6. Removing index
        // 100 drops v101, and removing the last item drops v299. That leaves 297 items: v1 at 0,
        // LONG at 6, v102 at 100 and v298 at 296.
        a.remove(0);
        a.remove(100);
        a.remove(a.getCount() - 1);
        BinaryArray ab = BinaryArray.parseBinaryArray(a.toByteArray());
        assertEquals(297, ab.getCount());
        assertEquals(Arrays.asList("v1", LONG, "v298"),
                Arrays.asList(ab.get(0), ab.get(6), ab.get(296)));
        assertEquals("v102", ab.get(100));
        BinaryMap mb = BinaryMap.parseBinaryMap(m.toByteArray());
        // 299 map entries: the 300 int keys minus key 8, with key 7 replaced rather than added.
        assertEquals(299, mb.getEntriesCount());
        assertEquals(LONG, mb.get(7));
        assertFalse(mb.has(8));
    }

    @Test
    public void insertAndRemoveKeepOrder() throws Exception {
        BinaryArray a = new BinaryArray().add(1).add(3).add("four").add(5);
        // Insertion trace: [1, 3, four, 5] becomes [1, 2, 3, four, 5], then [0, 1, 2, 3, four, 5].
        // Removing index count-2 then drops four, leaving 0, 1, 2, 3, 5.
        a.add(1, 2);
        a.add(0, 0);
        a.remove(a.getCount() - 2);
        BinaryArray b = BinaryArray.parseBinaryArray(a.toByteArray());
        // The get with no argument reads the next item in turn, so five calls walk the parsed
        // array from its start.
        assertEquals(Arrays.asList(0, 1, 2, 3, 5), Arrays.asList(b.get(), b.get(), b.get(), b.get(), b.get()));
    }

    @Test
    public void typedContainersTakeTheirTypeOnly() throws Exception {
        BinaryMap maps = new BinaryMap(BinaryBase.newType(1, 0), BinaryBase.newType(7, 0));
        maps.put((byte) 1, new BinaryMap().put((byte) 2, 3));
        assertEquals(3, ((BinaryMap) BinaryMap.parseBinaryMap(maps.toByteArray()).get((byte) 1)).get((byte) 2));
        // Each put must throw IllegalArgumentException: a String key, a String value and a null
        // value are all refused by this map, whose key and value types were fixed when it was
        // made.
        for (Object[] kv : new Object[][]{{"k", maps}, {(byte) 2, "s"}, {(byte) 3, null}}) {
            try {
                maps.put(kv[0], kv[1]);
                fail("put " + Arrays.toString(kv));
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            new BinaryArray(BinaryBase.newType(5, 0)).add(1);
            fail();
        } catch (TypeNotValidException expected) {
        }
    }

    @Test
    public void badBytesAndMissingKeysThrow() throws Exception {
        BinaryMap m = new BinaryMap().put((byte) 1, "x");
        assertNull(BinaryBase.getString(m, (byte) 2));
        byte[] ok = m.toByteArray();
        // Three inputs that must fail to parse: valid bytes with one byte appended, valid bytes
        // with the last byte cut off, and a short buffer starting with 7.
        byte[][] bad = {Arrays.copyOf(ok, ok.length + 1), Arrays.copyOf(ok, ok.length - 1), {7, 0, 0, 0, 0}};
        for (byte[] b : bad) {
            try {
                BinaryBase.parse(b);
                fail(Arrays.toString(b));
            } catch (Exception expected) {
            }
        }
        try {
            m.get((byte) 2);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    /** Gzip flags on typed and AHEAD maps, and a double array that holds doubles only. */
    @Test
    public void gzipTypedMapsAndPrecisionArraysKeepTheirValues() throws Exception {
        BinaryMap arrays = new BinaryMap(BinaryBase.newType(1, 0), BinaryBase.newType(8, 1));
        arrays.put((byte) 1, new BinaryArray().add(5));
        assertEquals(5, ((BinaryArray) BinaryMap.parseBinaryMap(arrays.toByteArray()).get((byte) 1)).get(0));
        BinaryMap ahead = new BinaryMap(BinaryBase.newType(9, 1), BinaryBase.newType(9, 0));
        ahead.put("s", 1);
        ahead.put(5, "n");
        ahead.putBlob("b", new byte[]{1, 2, 3}, true);
        BinaryMap back = BinaryMap.parseBinaryMap(ahead.toByteArray());
        assertEquals(Arrays.asList(1, "n"), Arrays.asList(back.get("s"), back.get(5)));
        assertArrayEquals(new byte[]{1, 2, 3}, back.readByteArray("b"));
        // With FLAG_PRECISION the array takes doubles only, so a float is refused even though it
        // would widen to a double.
        BinaryArray doubles = new BinaryArray(BinaryBase.newType(4, BinaryBase.FLAG_PRECISION)).add(2.5);
        try {
            doubles.add(1.5f);
            fail();
        } catch (TypeNotValidException expected) {
        }
        assertEquals(2.5, BinaryArray.parseBinaryArray(doubles.toByteArray()).get(0));
    }
}
