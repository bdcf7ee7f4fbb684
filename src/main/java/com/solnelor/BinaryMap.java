/*
 * Keeps an ordered list of key/value entries as raw byte arrays, each with its own key and value
 * type bytes, and converts the list to and from a compact binary layout. Every put method follows
 * the same path: checkKey and checkValue test the arguments against the map's declared types, the
 * key is encoded with a leading type byte that is then stripped, getIndex finds any entry with the
 * same bytes, ensureEntriesSize adds a slot for a new key, and safePut compresses flagged data and
 * updates the counters. The entries and types arrays run in parallel and must always have the same
 * length, equal to entriesCount. contentSize is kept in step with every change so that toByteArray
 * can size its output buffer exactly. The read methods look up a key, check the stored value type
 * and decode the stored bytes.
 */
package com.solnelor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Entry i lives in entries[i] and types[i] together; every method that adds, replaces or removes
 * an entry changes both arrays and the counters in one go.
 */
public class BinaryMap extends BinaryBase {

    /**
     * Shared marker passed to checkValue by putNull; objectToByteArray encodes it, like null, as a
     * single zero byte.
     */
    public static final Null nullObject = new Null();

    /**
     * When set, put, replace and remove also keep compressed up to date, at the cost of an extra
     * decompression on each replace or remove; it only counts changes made while it is on.
     */
    private boolean benchMark = false;
    /**
     * Running total of bytes saved by compression: safePut adds original length minus compressed
     * length, and replace or remove subtracts decompressed length minus stored length.
     */
    protected int compressed = 0;
    /**
     * Bytes the entries take in serialized form, not counting the header: type bytes for
     * TYPE_AHEAD maps, length prefixes for types above TYPE_INT64, and the stored data.
     * toByteArray allocates header plus this value, so it must match what its loop writes.
     */
    protected int contentSize = 0;

    /**
     * Declared key type byte with its flags, written to the header as it is; keyType holds only
     * its base type, and is the value the comparisons use.
     */
    protected byte originalKeyType = 0;
    protected int keyType = 0;
    protected int keyFlags = 0;

    /**
     * Declared value type byte with its flags; valueType holds its base type.
     */
    protected byte originalValueType = 0;
    protected int valueType = 0;
    protected int valueFlags = 0;

    /**
     * Number of live entries; new keys are appended at this index, so it must equal entries.length
     * for ensureEntriesSize to grow the arrays by exactly one.
     */
    protected int entriesCount = 0;

    /**
     * types[i] is {keyTypeByte, valueTypeByte} for entry i, flags included, so readers can tell
     * precision and compressed entries apart.
     */
    protected byte[][] types;
    /**
     * entries[i] is {keyBytes, valueBytes} as stored, which means compressed whenever the matching
     * type byte carries FLAG_GZIP.
     */
    protected byte[][][] entries;

    /////// core functionality ///////

    private ByteBuffer buff = null;

    /**
     * Builds an empty map; a TYPE_AHEAD key or value type lets each entry carry its own type byte,
     * and any other type fixes it for every entry.
     */
    public BinaryMap(byte keyType, byte valueType) {
        originalKeyType = keyType;
        this.keyType = getType(keyType);
        keyFlags = getTypeFlags(keyType);
        originalValueType = valueType;
        this.valueType = getType(valueType);
        valueFlags = getTypeFlags(valueType);
        types = new byte[0][];
        entries = new byte[0][][];
    }

    /**
     * Returns the parse buffer, which is null unless the map came from parseBinaryMap.
     */
    protected ByteBuffer getBuffer(){
        return buff;
    }

    /**
     * Reads the header (marker, content flags, entry count, key type, value type) and then the
     * entries up to the end of the slice, recording per-entry types and rebuilding contentSize as
     * it goes.
     */
    private BinaryMap(byte[] arr, int offset, int length) throws Exception {
        super();
        if (arr == null || arr.length == 0) {
            throw new IllegalArgumentException("byteArray == null || byteArray.length == 0");
        }
        // Checks only the start and length signs; a slice that runs past the array end makes
        // ByteBuffer.wrap throw IndexOutOfBoundsException.
        if (offset<0 || offset>arr.length || length<0 ){
            throw new IllegalArgumentException("off < 0 || off > len || len < 0");
        }
        // wrap sets position to offset and limit to offset + length, so remaining() covers just
        // the requested slice and the loop below stops at its end.
        buff = ByteBuffer.wrap(arr, offset, length);
        // The first byte must be the BINARY_MAP marker, which is the same byte toByteArray writes
        // first.
        int check = buff.get();
        if (check != BINARY_MAP) {
            throw new IllegalStateException("binary maps should start with 45");
        }
        // The second byte becomes contentFlags and is written back unchanged by toByteArray.
        byte contentType = buff.get();
        contentFlags = contentType;
        contentType = buff.get();
        // Read unsigned so a count byte of 200 means 200 and not -56.
        int val = ByteUtils.toUnsignedInt(contentType);
        // A first count byte above 254 marks a 4-byte count; that byte and the next three go to
        // getReverseNumber, and the header is then 8 bytes long instead of 5.
        if (val > 254) {
            // get 4 bytes
            entriesCount = ByteUtils.getReverseNumber(new byte[]{contentType, buff.get(), buff.get(), buff.get()});
        } else {
            entriesCount = val;
        }
        contentType = buff.get();
        originalKeyType = contentType;
        keyType = getType(contentType);
        keyFlags = getType(contentType);
        contentType = buff.get();
        originalValueType = contentType;
        valueType = getType(contentType);
        valueFlags = getType(contentType);
        // Rejects a negative count, or one larger than the bytes left, before the arrays are sized
        // from it.
        if (entriesCount < 0 || entriesCount > buff.remaining()) {
            throw new IllegalStateException("invalid entries count " + entriesCount + " for remaining " + buff.remaining());
        }
        types = new byte[entriesCount][];
        entries = new byte[entriesCount][][];
        int i = 0;
        // Reads entries until the slice is exhausted; data left over after the declared count
        // throws instead of being ignored.
        while (buff.remaining() > 0) {
            if (i >= entriesCount) {
                throw new IllegalStateException("parsing entries finished, but buffer remaining " + buff.remaining());
            }
            // Each entry starts from the map-wide types and reads its own type byte only for a
            // side declared TYPE_AHEAD.
            contentType = originalKeyType;
            int actualType = keyType;
            byte actualVType = originalValueType;
            int actualVaType = valueType;
            // A per-entry key type byte precedes the key and counts as one byte of contentSize.
            if (keyType == TYPE_AHEAD) {
                contentType = buff.get();
                actualType = getType(contentType);
                contentSize++;
            }
            byte[] key = readBulk(getTypeSize(actualType), buff);
            // update
            contentSize += key.length;
            // Types above TYPE_INT64 carry a length prefix, counted as 1 byte, or 4 once the data
            // exceeds 254 bytes. For example, a 10-byte string key adds 11, and a 300-byte key
            // adds 304.
            if (actualType > TYPE_INT64) {
                if (key.length > 254) {
                    contentSize += 4;
                } else {
                    contentSize++;
                }
            }
            if (valueType == TYPE_AHEAD) {
                actualVType = buff.get();
                actualVaType = getType(actualVType);
                contentSize++;
            }
            byte[] value = readBulk(getTypeSize(actualVaType), buff);
            // update
            contentSize += value.length;
            if (actualVaType > TYPE_INT64) {
                if (value.length > 254) {
                    contentSize += 4;
                } else {
                    contentSize++;
                }
            }
            // The raw type bytes, flags included, are kept so that lookups and readers know which
            // entries are compressed.
            types[i] = new byte[]{contentType, actualVType};
            entries[i] = new byte[][]{key, value};
            i++;
        }
    }

    /**
     * Default map whose keys and values are both TYPE_AHEAD with no flags, so each entry can hold
     * any supported type.
     */
    public BinaryMap() {
        this(newType(TYPE_AHEAD, 0), newType(TYPE_AHEAD, 0));
    }

    /**
     * Parses the whole array; a null array throws NullPointerException here, before the
     * constructor's null check is reached.
     */
    public static final BinaryMap parseBinaryMap(byte[] byteArray) throws Exception {
        return parseBinaryMap(byteArray, 0, byteArray.length);
    }
    /**
     * Parses len bytes starting at off.
     */
    public static final BinaryMap parseBinaryMap(byte[] byteArray, int off, int len) throws Exception {
        return new BinaryMap(byteArray, off, len);
    }

    /////// seek achievements ///////

    public final int indexOfKey(Object key) {
        // The key is encoded without a type byte, so matching depends only on the encoded bytes.
        byte[] keyArray = objectToByteArray(key);
        return getIndex(keyArray);
    }

    /**
     * Unlike containsKey there is no null guard: a null key encodes to {0} and can match a stored
     * entry with those bytes.
     */
    public final boolean has(Object key){
        return indexOfKey(key) > -1;
    }

    /**
     * Scans the values in order and returns the first index whose bytes match. Values of types
     * above TYPE_INT64 that carry FLAG_GZIP are decompressed first, so the caller passes
     * uncompressed content.
     */
    public final int indexOfValue(Object value) {
        byte[] valueArray = objectToByteArray(value);
        byte[][][] entriesCP = this.entries;
        int i = -1;
        for (byte[][] entry : entriesCP) {
            i++;
            byte[] buff = entry[1];
            byte[] originalTypes = types[i];
            int actualType = getType(originalTypes[1]);
            // The entry's own value type byte decides whether to decompress, which lets compressed
            // and plain values sit side by side in a TYPE_AHEAD map.
            if (actualType > TYPE_INT64 && hasTypeFlag(originalTypes[1], FLAG_GZIP)) {
                byte[] decompressed = null;
                try {
                    decompressed = ByteUtils.decompress(buff);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IllegalStateException("cannot decompress the key");
                }
                if (ByteUtils.equals(decompressed, valueArray)) {
                    return i;
                }
            } else {
                if (ByteUtils.equals(buff, valueArray)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A null key returns false here instead of being encoded as {0} and searched for.
     */
    public final boolean containsKey(Object key) {
        if (key == null) {
            return false;
        }
        return indexOfKey(key) > -1;
    }

    /**
     * A null value returns false instead of matching a stored Null entry.
     */
    public final boolean containsValue(Object value) {
        if (value == null) {
            return false;
        }
        return indexOfValue(value) > -1;
    }

    /**
     * Has no bounds check; an index outside the arrays throws ArrayIndexOutOfBoundsException.
     */
    private byte[][] getEntryAt(int ind) {
        return entries[ind];
    }

    private byte[] getTypeAt(int ind) {
        return types[ind];
    }

    /**
     * The typed readers share one pattern: find the key, throw IndexOutOfBoundsException if it is
     * absent, check the stored base value type, then decode entry[1]. The check uses the entry's
     * own type, so it still works in TYPE_AHEAD maps.
     */
    public final byte readByte(Object key) {
        int ind = indexOfKey(key);
        if (ind == -1) {
            throw new IndexOutOfBoundsException();
        }
        byte[][] entry = getEntryAt(ind);
        byte[] types = getTypeAt(ind);
        if (getType(types[1]) != TYPE_INT8) {
            throw new IllegalArgumentException("type == " + typeAsString(getType(types[1])) + ", expected INT8");
        }
        return ByteUtils.getByte(entry[1]);
    }

    /**
     * Needs an INT8 value; putChar stores INT16, so values written by putChar fail this check and
     * are read through readInt16 instead.
     */
    public final char readInt8(Object key) {
        int ind = indexOfKey(key);
        if (ind == -1) {
            throw new IndexOutOfBoundsException();
        }
        byte[][] entry = getEntryAt(ind);
        byte[] types = getTypeAt(ind);
        if (getType(types[1]) != TYPE_INT8) {
            throw new IllegalArgumentException("type == " + typeAsString(getType(types[1])) + ", expected INT8");
        }
        return ByteUtils.getChar(entry[1]);
    }

    /**
     * Accepts any INT16 value, which covers entries written by both putShort and putChar.
     */
    public final short readInt16(Object key) {
        int ind = indexOfKey(key);
        if (ind == -1) {
            throw new IndexOutOfBoundsException();
        }
        byte[][] entry = getEntryAt(ind);
        byte[] types = getTypeAt(ind);
        if (getType(types[1]) != TYPE_INT16) {
            throw new IllegalArgumentException("type == " + typeAsString(getType(types[1])) + ", expected INT16");
        }
        return ByteUtils.getShort(entry[1]);
    }

    /**
     * Checks only the INT32 base type and not the precision flag, so entries written by putFloat
     * also pass.
     */
    public final int readInt32(byte[] key) {
        int ind = indexOfKey(key);
        if (ind == -1) {
            throw new IndexOutOfBoundsException();
        }
        byte[][] entry = getEntryAt(ind);
        byte[] types = getTypeAt(ind);
        if (getType(types[1]) != TYPE_INT32) {
            throw new IllegalArgumentException("type == " + typeAsString(getType(types[1])) + ", expected INT32");
        }
        return ByteUtils.getInt(entry[1]);
    }

    /**
     * Needs INT32 together with FLAG_PRECISION, which is the combination putFloat writes.
     */
    public final float readFloat(Object key) {
        int ind = indexOfKey(key);
        if (ind == -1) {
            throw new IndexOutOfBoundsException();
        }
        byte[][] entry = getEntryAt(ind);
        byte[] types = getTypeAt(ind);
        if (getType(types[1]) != TYPE_INT32 || !hasTypeFlag(types[1], FLAG_PRECISION)) {
            throw new IllegalArgumentException("type == " + typeAsString(getType(types[1])) + ", expected INT32 with precision flag");
        }
        return ByteUtils.getFloat(entry[1]);
    }

    /**
     * Needs INT64 together with FLAG_PRECISION, which is the combination putDouble writes.
     */
    public final double readDouble(Object key) {
        int ind = indexOfKey(key);
        if (ind == -1) {
            throw new IndexOutOfBoundsException();
        }
        byte[][] entry = getEntryAt(ind);
        byte[] types = getTypeAt(ind);
        if (getType(types[1]) != TYPE_INT64 || !hasTypeFlag(types[1], FLAG_PRECISION)) {
            throw new IllegalArgumentException("type == " + typeAsString(getType(types[1])) + ", expected INT64 with precision flag");
        }
        return ByteUtils.getDouble(entry[1]);
    }

    /**
     * Checks only the INT64 base type, so entries written by putDouble also pass.
     */
    public final long readLong(Object key) {
        int ind = indexOfKey(key);
        if (ind == -1) {
            throw new IndexOutOfBoundsException();
        }
        byte[][] entry = getEntryAt(ind);
        byte[] types = getTypeAt(ind);
        if (getType(types[1]) != TYPE_INT64) {
            throw new IllegalArgumentException("type == " + typeAsString(getType(types[1])) + ", expected INT64");
        }
        return ByteUtils.getLong(entry[1]);
    }

    /**
     * Any INT8 value passes, including entries written by putByte; the byte is decoded by
     * ByteUtils.getBoolean.
     */
    public final boolean readBoolean(Object key) {
        int ind = indexOfKey(key);
        if (ind == -1) {
            throw new IndexOutOfBoundsException();
        }
        byte[][] entry = getEntryAt(ind);
        byte[] types = getTypeAt(ind);
        if (getType(types[1]) != TYPE_INT8) {
            throw new IllegalArgumentException("type == " + typeAsString(getType(types[1])) + ", expected INT8");
        }
        return ByteUtils.getBoolean(entry[1]);
    }

    /**
     * Returns the value through convertByType instead of the raw entry, so callers get the
     * uncompressed bytes.
     */
    public final byte[] readByteArray(Object key) {
        int ind = indexOfKey(key);
        if (ind == -1) {
            throw new IndexOutOfBoundsException();
        }
        byte[][] entry = getEntryAt(ind);
        byte[] types = getTypeAt(ind);
        if (getType(types[1]) != TYPE_BLOB) {
            throw new IllegalArgumentException("type == " + typeAsString(getType(types[1])) + ", expected BLOB");
        }
        // convertByType gunzips a blob stored compressed.
        return (byte[]) convertByType(ind, types[1], entry[1]);
    }

    /**
     * Encodes the key and then looks it up through get(byte[]).
     */
    public final Object get(Object key) {
        return get(objectToByteArray(key));
    }

    /**
     * Positional access for iteration from 0 to getEntriesCount() - 1, decoded with the entry's
     * own key type byte.
     */
    public final Object getKeyAtIndex(int ind) {
        byte[][] entry = this.entries[ind];
        byte[] b = entry[0];
        return convertByType(ind, getTypeAt(ind)[0], b);
    }

    /**
     * Positional access to the value, decoded with the entry's own value type byte.
     */
    public final Object getValueAtIndex(int ind) {
        byte[][] entry = this.entries[ind];
        byte[] b = entry[1];
        return convertByType(ind, getTypeAt(ind)[1], b);
    }

    /**
     * Decodes the value with its stored type byte, so the returned object's class depends on how
     * the entry was put.
     */
    public final Object get(byte[] key) {
        int i = indexOfKey(key);
        if (i == -1) {
            throw new IndexOutOfBoundsException();
        }
        byte[] a = getTypeAt(i);
        byte[][] b = getEntryAt(i);
        return convertByType(i, a[1], b[1]);
    }

    /**
     * Checks for STRING before decoding, then lets convertByType turn the stored bytes into a
     * String.
     */
    public final String getString(Object key) {
        int i = indexOfKey(key);
        if (i == -1) {
            throw new IndexOutOfBoundsException();
        }
        byte[] a = getTypeAt(i);
        if (getType(a[1]) != TYPE_STRING) {
            throw new IllegalArgumentException("type == " + typeAsString(getType(a[1])) + ", expected STRING");
        }
        byte[][] b = entries[i];
        return (String) convertByType(i, a[1], b[1]);
    }

    /**
     * Goes through get, so a missing key throws IndexOutOfBoundsException; the value's class is
     * printed to standard output on every call.
     */
    public final String getAsString(Object key) {
        Object o = get(key);
        System.out.println("typeof obj = " + o.getClass().toString());
        return o.toString();
    }

    protected int getIndex(byte[] in) {
        int ind = -1;
        byte[] key = in;
        int keyType = this.keyType;
        // Keys are compared by exact bytes, and the first match wins. When the map key type is
        // variable-length and carries the compressed flag, stored variable-length keys are
        // decompressed before comparing, because safePut stores them compressed. Numeric keys are
        // stored as they are. Each lookup scans every entry.
        boolean flag = keyType > TYPE_INT64 && hasTypeFlag(originalKeyType, FLAG_GZIP);
        byte[][][] entriesCP = this.entries;
        for (byte[][] entry : entriesCP) {
            ind++;
            byte[] buff = entry[0];
            // The map-level flag only says compression may be in use; each entry's own key type
            // decides, so only keys typed above TYPE_INT64 are decompressed.
            if (flag && getType(types[ind][0]) > TYPE_INT64) {
                byte[] decompressed = null;
                try {
                    decompressed = ByteUtils.decompress(buff);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IllegalStateException("cannot decompress the key");
                }
                if (ByteUtils.equals(key, decompressed)) {
                    return ind;
                }
            } else {
                if (ByteUtils.equals(key, buff)) {
                    return ind;
                }
            }
        }
        return -1;
    }

    /**
     * Grows both parallel arrays to index + 1 slots, copying the first index entries and leaving
     * the new last slot null for safePut. Callers pass entriesCount, so an array of length 3 with
     * index 3 becomes length 4 with 3 entries copied; if the length already matches, nothing
     * changes.
     */
    protected void ensureEntriesSize(int index) {
        int len = index + 1;
        byte[][][] toArray = entries;
        if (toArray.length == len) {
            return;
        }
        byte[][][] newArray = new byte[len][][];
        if (newArray.length > 0) {
            System.arraycopy(toArray, 0, newArray, 0, newArray.length - 1);
        }
        entries = newArray;

        byte[][] newTypesArray = new byte[len][];
        if (newTypesArray.length > 0) {
            System.arraycopy(types, 0, newTypesArray, 0, newTypesArray.length - 1);
        }
        types = newTypesArray;
    }

    /**
     * Removes entry index by shifting later entries down and shrinking both arrays by one, then
     * subtracts what safePut had added for it: type bytes, length prefixes and data, plus any
     * compression savings when benchMark is on.
     */
    protected void safeRemove(int index) {
        byte[][][] entriesCP = this.entries;
        byte[] value = entriesCP[index][1];
        byte[] key = entriesCP[index][0];
        byte[] originalTypes = types[index];
        // remove index based element
        if (index != entriesCP.length - 1) {
            int i = index + 1;
            while (i < entries.length) {
                entries[i - 1] = entries[i];
                types[i - 1] = types[i];
                i++;
            }
        }
        // Copies all but the last slot, which after the shift holds the duplicate, or the removed
        // entry itself when it was last.
        byte[][][] newEntries = new byte[entries.length - 1][][];
        if (DEBUG) {
            System.out.println("entries.length = " + entries.length + ", newEntries.length = " + newEntries.length);
        }
        if (newEntries.length > 0) {
            System.arraycopy(entries, 0, newEntries, 0, newEntries.length);
        }
        entries = newEntries;
        byte[][] types = this.types;
        byte[][] newTypesArray = new byte[types.length - 1][];
        if (newTypesArray.length > 0) {
            System.arraycopy(types, 0, newTypesArray, 0, newTypesArray.length);
        }
        this.types = newTypesArray;
        entriesCount--;
        // Type bytes exist only for TYPE_AHEAD sides, one per entry, which mirrors the increments
        // in safePut.
        if (keyType == TYPE_AHEAD) {
            contentSize--;
        }
        if (valueType == TYPE_AHEAD) {
            contentSize--;
        }
        // The prefix size is judged on the stored, possibly compressed, length, just as safePut
        // and toByteArray do.
        if (getType(originalTypes[0]) > TYPE_INT64) {
            if (key.length > 254) {
                contentSize -= 4;
            } else {
                contentSize--;
            }
        }
        if (getType(originalTypes[1]) > TYPE_INT64) {
            if (value.length > 254) {
                contentSize -= 4;
            } else {
                contentSize--;
            }
        }
        contentSize -= key.length;
        // Decompresses only to learn the original length, so that compressed loses exactly the
        // saving this entry had added.
        if (benchMark) {
            if (hasTypeFlag(originalTypes[0], FLAG_GZIP)) {
                try {
                    int length = key.length;
                    int newLen = ByteUtils.decompress(key).length;
                    compressed -= (newLen - length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        contentSize -= value.length;
        if (benchMark) {
            if (hasTypeFlag(originalTypes[1], FLAG_GZIP)) {
                try {
                    int length = value.length;
                    int newLen = ByteUtils.decompress(value).length;
                    compressed -= (newLen - length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills or replaces slot index. The slot must already exist, so callers run ensureEntriesSize
     * for new keys first. An occupied slot has its old contribution to contentSize, compressed and
     * entriesCount undone before the new one is added, so a replace leaves entriesCount unchanged
     * and an insert raises it by one.
     */
    protected void safePut(int index, byte mutKeyType, byte[] mutKey, byte mutValueType, byte[] mutValue) {
        byte[][] currentEntry = entries[index];
        byte[] originalTypes = types[index];
        if (currentEntry != null) {
            if (DEBUG) {
                System.out.println("removing old entry");
            }
            byte[] k = currentEntry[0];
            byte[] v = currentEntry[1];
            // update content size
            contentSize -= k.length;
            contentSize -= v.length;
            if (benchMark) {
                if (hasTypeFlag(originalTypes[0], FLAG_GZIP)) {
                    try {
                        int length = k.length;
                        int newLen = ByteUtils.decompress(k).length;
                        compressed -= (newLen - length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (benchMark) {
                if (hasTypeFlag(originalTypes[1], FLAG_GZIP)) {
                    try {
                        int length = v.length;
                        int newLen = ByteUtils.decompress(v).length;
                        compressed -= (newLen - length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // update type size
            if (keyType == TYPE_AHEAD) {
                contentSize--;
            }
            if (valueType == TYPE_AHEAD) {
                contentSize--;
            }
            if (getType(originalTypes[0]) > TYPE_INT64) {
                if (k.length > 254) {
                    contentSize -= 4;
                } else {
                    contentSize--;
                }
            }
            if (getType(originalTypes[1]) > TYPE_INT64) {
                if (v.length > 254) {
                    contentSize -= 4;
                } else {
                    contentSize--;
                }
            }
            entriesCount--;
        }
        // One type byte per entry for each TYPE_AHEAD side, matching what toByteArray writes.
        if (this.keyType == TYPE_AHEAD) {
            contentSize++;
        }
        if (this.valueType == TYPE_AHEAD) {
            contentSize++;
        }
        byte[] key = mutKey;
        // Only keys typed above TYPE_INT64 with FLAG_GZIP are compressed; from here on, key holds
        // the stored bytes, and the lengths below measure them.
        if (getType(mutKeyType) > TYPE_INT64 && hasTypeFlag(mutKeyType, FLAG_GZIP)) {
            int prevLen = key.length;
            try {
                key = ByteUtils.compress(key);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException("cannot compress mother fucker key");
            }
            if (benchMark) {
                compressed += (prevLen - key.length);
            }
        }
        byte[] value = mutValue;
        // Values get the same treatment; numeric values are never compressed, whatever their
        // flags.
        if (getType(mutValueType) > TYPE_INT64 && hasTypeFlag(mutValueType, FLAG_GZIP)) {
            int prevLen = value.length;
            try {
                value = ByteUtils.compress(value);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException("cannot compress mother fucker value");
            }
            if (benchMark) {
                compressed += (prevLen - value.length);
            }
        }
        // Prefix size follows the stored length. For example, a 300-byte value that compresses to
        // 120 bytes adds 1 + 120 to contentSize and 180 to compressed when benchMark is on.
        if (getType(mutKeyType) > TYPE_INT64) {
            if (key.length > 254) {
                contentSize += 4;
            } else {
                contentSize++;
            }
        }
        if (getType(mutValueType) > TYPE_INT64) {
            if (value.length > 254) {
                contentSize += 4;
            } else {
                contentSize++;
            }
        }
        contentSize += key.length;
        contentSize += value.length;
        // Fresh arrays are installed, so the arrays of the replaced entry are not modified.
        entries[index] = new byte[][]{key, value};
        types[index] = new byte[]{mutKeyType, mutValueType};
        entriesCount++;
    }

    /**
     * Stores value as INT8. Like the other typed puts, it validates both arguments, encodes the
     * key with its type byte, strips that byte for lookup and storage, and reuses the slot of an
     * equal key or appends at entriesCount.
     */
    public void putByte(Object key, byte value) {
        if (DEBUG) {
            System.out.println("inserting byte");
        }
        checkKey(key);
        checkValue(value);
        byte[] kCP = objectToByteArrayWithType(key);
        byte kType = kCP[0];
        // The typed encoding is the type byte followed by the data, so dropping its first byte
        // gives the same bytes objectToByteArray yields for lookups.
        byte[] byteArray = ByteUtils.sub(kCP, 1, kCP.length - 1);
        byte[] vblob = ByteUtils.byteToByteArray(value);
        int ind = getIndex(byteArray);
        byte mutType = kType;
        // set compressed flag by entry type
        if (keyType > TYPE_INT64) {
            // The key is marked for compression only when the map's key type and this key are both
            // above TYPE_INT64 and the declared key type carries FLAG_GZIP.
            if ((getType(kType) > TYPE_INT64 && hasTypeFlag(originalKeyType, FLAG_GZIP))) {
                mutType = addTypeFlag(kType, FLAG_GZIP);
            }
        }
        // A new key goes at the end: the slot is created here, and safePut raises entriesCount.
        if (ind == -1) {
            ind = entriesCount;
            ensureEntriesSize(ind);
        }
        safePut(ind, mutType, byteArray, newType(TYPE_INT8, 0), vblob);
    }

    /**
     * Stores the char as INT16 with no flags, which readInt16 and readInt8 treat differently: only
     * readInt16 accepts it.
     */
    public void putChar(Object key, char value) {
        if (DEBUG) {
            System.out.println("inserting char");
        }
        checkKey(key);
        checkValue(value);
        byte[] kCP = objectToByteArrayWithType(key);
        byte kType = kCP[0];
        byte[] byteArray = ByteUtils.sub(kCP, 1, kCP.length - 1);
        byte[] vblob = ByteUtils.charToByteArray(value);
        int ind = getIndex(byteArray);
        byte mutType = kType;
        // set compressed flag by entry type
        if (keyType > TYPE_INT64) {
            if ((getType(kType) > TYPE_INT64 && hasTypeFlag(originalKeyType, FLAG_GZIP))) {
                mutType = addTypeFlag(kType, FLAG_GZIP);
            }
        }
        if (ind == -1) {
            ind = entriesCount;
            ensureEntriesSize(ind);
        }
        safePut(ind, mutType, byteArray, newType(TYPE_INT16, 0), vblob);
    }

    /**
     * Stores the boolean as INT8, the same base type putByte uses, so the type byte alone does not
     * tell them apart.
     */
    public void putBoolean(Object key, boolean value) {
        if (DEBUG) {
            System.out.println("inserting boolean");
        }
        checkKey(key);
        checkValue(value);
        byte[] kCP = objectToByteArrayWithType(key);
        byte kType = kCP[0];
        byte[] byteArray = ByteUtils.sub(kCP, 1, kCP.length - 1);
        byte[] vblob = ByteUtils.booleanToByteArray(value);
        int ind = getIndex(byteArray);
        byte mutType = kType;
        // set compressed flag by entry type
        if (keyType > TYPE_INT64) {
            if ((getType(kType) > TYPE_INT64 && hasTypeFlag(originalKeyType, FLAG_GZIP))) {
                mutType = addTypeFlag(kType, FLAG_GZIP);
            }
        }
        if (ind == -1) {
            ind = entriesCount;
            ensureEntriesSize(ind);
        }
        safePut(ind, mutType, byteArray, newType(TYPE_INT8, 0), vblob);
    }

    /**
     * Stores the short as INT16 with no flags.
     */
    public void putShort(Object key, short value) {
        if (DEBUG) {
            System.out.println("inserting short");
        }
        checkKey(key);
        checkValue(value);
        byte[] kCP = objectToByteArrayWithType(key);
        byte kType = kCP[0];
        byte[] byteArray = ByteUtils.sub(kCP, 1, kCP.length - 1);
        byte[] vblob = ByteUtils.shortToByteArray(value);
        int ind = getIndex(byteArray);
        byte mutType = kType;
        // set compressed flag by entry type
        if (keyType > TYPE_INT64) {
            if ((getType(kType) > TYPE_INT64 && hasTypeFlag(originalKeyType, FLAG_GZIP))) {
                mutType = addTypeFlag(kType, FLAG_GZIP);
            }
        }
        if (ind == -1) {
            ind = entriesCount;
            ensureEntriesSize(ind);
        }
        safePut(ind, mutType, byteArray, newType(TYPE_INT16, 0), vblob);
    }

    /**
     * Stores the int as INT32 with no flags; the compression test for the key is the same as in
     * the other puts, written as a single condition.
     */
    public void putInt(Object key, int value) {
        if (DEBUG) {
            System.out.println("inserting integer");
        }
        checkKey(key);
        checkValue(value);
        byte[] kCP = objectToByteArrayWithType(key);
        byte kType = kCP[0];
        byte[] keyArrayCP = ByteUtils.sub(kCP, 1, kCP.length - 1);
        byte[] vblob = ByteUtils.intToByteArray(value);
        int ind = getIndex(keyArrayCP);

        byte mutType = kType;
        // set compressed flag by entry type
        if (keyType > TYPE_INT64 && getType(kType) > TYPE_INT64) {
            // Printed to standard output whenever both the map key type and this key are above
            // TYPE_INT64, even if no compression flag follows.
            System.out.println("compress the key");
            if (hasTypeFlag(originalKeyType, FLAG_GZIP)) {
                mutType = addTypeFlag(kType, FLAG_GZIP);
            }
        }
        if (ind == -1) {
            ind = entriesCount;
            ensureEntriesSize(ind);
        }
        safePut(ind, mutType, keyArrayCP, newType(TYPE_INT32, 0), vblob);
    }

    /**
     * Stores the float as INT32 with FLAG_PRECISION, which readFloat requires.
     */
    public void putFloat(Object key, float value) {
        if (DEBUG) {
            System.out.println("inserting float");
        }
        checkKey(key);
        checkValue(value);
        byte[] kCP = objectToByteArrayWithType(key);
        byte kType = kCP[0];
        byte[] keyArrayCP = ByteUtils.sub(kCP, 1, kCP.length - 1);
        byte[] vblob = ByteUtils.floatToByteArray(value);
        int ind = getIndex(keyArrayCP);
        byte mutType = kType;
        // set compressed flag by entry type
        if (keyType > TYPE_INT64) {
            if ((getType(kType) > TYPE_INT64 && hasTypeFlag(originalKeyType, FLAG_GZIP))) {
                mutType = addTypeFlag(kType, FLAG_GZIP);
            }
        }
        if (ind == -1) {
            ind = entriesCount;
            ensureEntriesSize(ind);
        }
        safePut(ind, mutType, keyArrayCP, newType(TYPE_INT32, FLAG_PRECISION), vblob);
    }

    /**
     * Stores the double as INT64 with FLAG_PRECISION, which readDouble requires.
     */
    public void putDouble(Object key, double value) {
        if (DEBUG) {
            System.out.println("inserting double");
        }
        checkKey(key);
        checkValue(value);
        byte[] kCP = objectToByteArrayWithType(key);
        byte kType = kCP[0];
        byte[] byteArray = ByteUtils.sub(kCP, 1, kCP.length - 1);
        byte[] vblob = ByteUtils.doubleToByteArray(value);
        int ind = getIndex(byteArray);
        byte mutType = kType;
        // set compressed flag by entry type
        if (keyType > TYPE_INT64) {
            if ((getType(kType) > TYPE_INT64 && hasTypeFlag(originalKeyType, FLAG_GZIP))) {
                mutType = addTypeFlag(kType, FLAG_GZIP);
            }
        }
        if (ind == -1) {
            ind = entriesCount;
            ensureEntriesSize(ind);
        }
        safePut(ind, mutType, byteArray, newType(TYPE_INT64, FLAG_PRECISION), vblob);
    }

    /**
     * Stores the long as INT64 with no flags.
     */
    public void putLong(Object key, long value) {
        if (DEBUG) {
            System.out.println("inserting long");
        }
        checkKey(key);
        checkValue(value);
        byte[] kCP = objectToByteArrayWithType(key);
        byte kType = kCP[0];
        byte[] byteArray = ByteUtils.sub(kCP, 1, kCP.length - 1);
        byte[] vblob = ByteUtils.longToByteArray(value);
        int ind = getIndex(byteArray);
        byte mutType = kType;
        // set compressed flag by entry type
        if (keyType > TYPE_INT64) {
            if ((getType(kType) > TYPE_INT64 && hasTypeFlag(originalKeyType, FLAG_GZIP))) {
                mutType = addTypeFlag(kType, FLAG_GZIP);
            }
        }
        if (ind == -1) {
            ind = entriesCount;
            ensureEntriesSize(ind);
        }
        safePut(ind, mutType, byteArray, newType(TYPE_INT64, 0), vblob);
    }

    /**
     * Stores a byte array as BLOB, compressed when compress is true. A map declared as BLOB
     * requires compress to match its gzip flag; TYPE_AHEAD maps accept either.
     */
    public void putBlob(Object key, byte[] value, boolean compress) {
        if (DEBUG) {
            System.out.println("inserting blob");
        }
        checkKey(key);
        checkValue(value);
        byte blobMutType = newType(TYPE_BLOB, 0);
        if (this.valueType == TYPE_BLOB) {
            boolean valueTypeSupportsCompressed = hasTypeFlag(originalValueType, FLAG_GZIP);
            if (valueTypeSupportsCompressed != compress) {
                if (valueTypeSupportsCompressed) {
                    throw new IllegalStateException("uncompressed blob not allowed");
                } else {
                    throw new IllegalStateException("compressed blob not allowed");
                }
            }
        }
        if (compress) {
            blobMutType = newType(TYPE_BLOB, FLAG_GZIP);
        }
        // convert key into byte blob
        byte[] kCP = objectToByteArrayWithType(key);
        byte kType = kCP[0];
        byte[] byteArray = ByteUtils.sub(kCP, 1, kCP.length - 1);
        int ind = getIndex(byteArray);
        byte mutType = kType;
        // set compressed flag by entry type
        if (keyType > TYPE_INT64) {
            if ((getType(kType) > TYPE_INT64 && hasTypeFlag(originalKeyType, FLAG_GZIP))) {
                mutType = addTypeFlag(kType, FLAG_GZIP);
            }
        }
        if (ind == -1) {
            ind = entriesCount;
            ensureEntriesSize(ind);
        }
        safePut(ind, mutType, byteArray, blobMutType, value);
    }

    /**
     * Compression follows the declared value gzip flag when the declared value type is above
     * TYPE_INT64, and is off otherwise, so a BLOB map never trips the mismatch check.
     */
    public void putBlob(Object key, byte[] value) {
        if (valueType > TYPE_INT64 && hasTypeFlag(originalValueType, FLAG_GZIP)) {
            putBlob(key, value, true);//always compressed
        } else {
            putBlob(key, value, false);// always uncompressed
        }
    }

    /**
     * Both branches pass the declared value gzip flag as compress, so a string is compressed
     * exactly when that flag is set.
     */
    public void putString(Object key, String value) {
        if (DEBUG) {
            System.out.println("inserting string");
        }
        boolean valueTypeSupportsCompressed = hasTypeFlag(originalValueType, FLAG_GZIP);
        if (valueType > TYPE_INT64 && valueTypeSupportsCompressed) {
            putString(key, value, true);//always compressed type
        } else {
            putString(key, value, valueTypeSupportsCompressed);
        }
    }

    /**
     * Stores the string's UTF-8 bytes as STRING, compressed when compress is true; a map declared
     * STRING requires compress to match its gzip flag.
     */
    public void putString(Object key, String value, boolean compress) {
        if (DEBUG) {
            System.out.println("inserting " + (compress ? "compressed" : "uncompressed") + " string");
        }
        checkKey(key);
        checkValue(value);
        byte blobMutType = newType(TYPE_STRING, 0);
        if (this.valueType == TYPE_STRING) {
            boolean valueTypeSupportsCompressed = hasTypeFlag(originalValueType, FLAG_GZIP);
            if (valueTypeSupportsCompressed != compress) {
                if (valueTypeSupportsCompressed) {
                    throw new IllegalStateException("uncompressed string not allowed");
                } else {
                    throw new IllegalStateException("compressed string not allowed");
                }
            }
        }
        if (compress) {
            blobMutType = newType(TYPE_STRING, FLAG_GZIP);
        }
        // convert value into byte array
        byte[] value0 = null;
        try {
            // getBytes with a charset name declares a checked exception, so it is caught here and
            // rethrown as IllegalStateException.
            value0 = value.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("cannot wrap value into byte array");
        }
        byte[] kCP = objectToByteArrayWithType(key);
        byte kType = kCP[0];
        byte[] byteArray = ByteUtils.sub(kCP, 1, kCP.length - 1);
        int ind = getIndex(byteArray);
        byte mutType = kType;
        // set compressed flag by entry type
        if (keyType > TYPE_INT64) {
            if ((getType(kType) > TYPE_INT64 && hasTypeFlag(originalKeyType, FLAG_GZIP))) {
                mutType = addTypeFlag(kType, FLAG_GZIP);
            }
        }
        if (ind == -1) {
            ind = entriesCount;
            ensureEntriesSize(ind);
        }
        safePut(ind, mutType, byteArray, blobMutType, value0);
    }

    /**
     * Compression is used only when the declared value type is TYPE_AHEAD or BINARY_ARRAY and
     * carries FLAG_GZIP.
     */
    public void putBinaryArray(Object key, BinaryArray value) {
        if ((valueType == TYPE_AHEAD || valueType == TYPE_BINARY_ARRAY) && hasTypeFlag(originalValueType, FLAG_GZIP)) {
            putBinaryArray(key, value, true);//always compressed type
        } else {
            putBinaryArray(key, value, false);
        }
    }

    /**
     * The nested array is stored as its own serialized bytes, so later changes to it do not reach
     * this entry unless it is put again.
     */
    public void putBinaryArray(Object key, BinaryArray value, boolean compress) {
        if (DEBUG) {
            System.out.println("inserting binary array");
        }
        checkKey(key);
        checkValue(value);
        byte blobMutType = newType(TYPE_BINARY_ARRAY, 0);
        if (this.valueType == TYPE_BINARY_ARRAY) {
            boolean valueTypeSupportsCompressed = hasTypeFlag(originalValueType, FLAG_GZIP);
            if (valueTypeSupportsCompressed != compress) {
                if (valueTypeSupportsCompressed) {
                    throw new IllegalStateException("uncompressed arr not allowed");
                } else {
                    throw new IllegalStateException("compressed arr not allowed");
                }
            }
        }
        if (compress) {
            blobMutType = newType(TYPE_BINARY_ARRAY, FLAG_GZIP);
        }
        // convert value into byte array
        byte[] value0 = value.toByteArray();
        byte[] kCP = objectToByteArrayWithType(key);
        byte kType = kCP[0];
        byte[] byteArray = ByteUtils.sub(kCP, 1, kCP.length - 1);
        int ind = getIndex(byteArray);
        byte mutType = kType;
        // set compressed flag by entry type
        if (keyType > TYPE_INT64) {
            if ((getType(kType) > TYPE_INT64 && hasTypeFlag(originalKeyType, FLAG_GZIP))) {
                mutType = addTypeFlag(kType, FLAG_GZIP);
            }
        }
        if (ind == -1) {
            ind = entriesCount;
            ensureEntriesSize(ind);
        }
        safePut(ind, mutType, byteArray, blobMutType, value0);
    }

    /**
     * The nested map is stored as its toByteArray output, taken at call time, and is compressed
     * when compress is true; a map declared BINARY_MAP requires compress to match its gzip flag.
     */
    public void putBinaryObject(Object key, BinaryMap value, boolean compress) {
        if (DEBUG) {
            System.out.println("inserting binary object");
        }
        checkKey(key);
        checkValue(value);
        byte blobMutType = newType(TYPE_BINARY_MAP, 0);
        if (this.valueType == TYPE_BINARY_MAP) {
            boolean valueTypeSupportsCompressed = hasTypeFlag(originalValueType, FLAG_GZIP);
            if (valueTypeSupportsCompressed != compress) {
                if (valueTypeSupportsCompressed) {
                    throw new IllegalStateException("uncompressed binary object not allowed");
                } else {
                    throw new IllegalStateException("compressed binary object not allowed");
                }
            }
        }
        if (compress) {
            blobMutType = newType(TYPE_BINARY_MAP, FLAG_GZIP);
        }
        // convert value blob in to byte
        byte[] value0 = value.toByteArray();
        byte[] kCP = objectToByteArrayWithType(key);
        byte kType = kCP[0];
        byte[] byteArray = ByteUtils.sub(kCP, 1, kCP.length - 1);
        int ind = getIndex(byteArray);
        byte mutType = kType;
        // set compressed flag by entry type
        if (keyType > TYPE_INT64) {
            if ((getType(kType) > TYPE_INT64 && hasTypeFlag(originalKeyType, FLAG_GZIP))) {
                mutType = addTypeFlag(kType, FLAG_GZIP);
            }
        }
        if (ind == -1) {
            ind = entriesCount;
            ensureEntriesSize(ind);
        }
        safePut(ind, mutType, byteArray, blobMutType, value0);
    }

    /**
     * Traced through the two conditions: a TYPE_AHEAD map gives true whether or not FLAG_GZIP is
     * set, a BINARY_MAP map follows its flag, and any other declared type gives true but is
     * rejected by checkValue.
     */
    public void putBinaryObject(Object key, BinaryMap value) {
        if (valueType == TYPE_AHEAD && hasTypeFlag(originalValueType, FLAG_GZIP)) {
            putBinaryObject(key, value, true);//always compressed type
        } else {
            putBinaryObject(key, value, valueType != TYPE_BINARY_MAP || hasTypeFlag(originalValueType, FLAG_GZIP));
        }
    }

    /**
     * Stores a NULL-typed value of one zero byte, so the declared value type must be NULL or
     * TYPE_AHEAD; the key's compression flag is set under the same rule as in the other puts.
     */
    public void putNull(Object key) {
        if (DEBUG) {
            System.out.println("inserting binary object");
        }
        checkKey(key);
        checkValue(nullObject);
        byte[] kCP = objectToByteArrayWithType(key);
        byte[] byteArray = ByteUtils.sub(kCP, 1, kCP.length - 1);
        byte kType = kCP[0];
        int ind = getIndex(byteArray);
        if (ind == -1) {
            ind = entriesCount;
            ensureEntriesSize(ind);
        }
        if (keyType > TYPE_INT64 && getType(kType) > TYPE_INT64 && hasTypeFlag(originalKeyType, FLAG_GZIP)) {
            kType = addTypeFlag(kType, FLAG_GZIP);
        }
        safePut(ind, kType, byteArray, newType(TYPE_NULL, 0), new byte[]{0});
    }

    /**
     * Encodes the key the same way the puts do so that the byte comparison matches; an absent key
     * leaves the map unchanged.
     */
    public void remove(Object key) {
        byte[] kCP = objectToByteArrayWithType(key);
        byte[] arr = ByteUtils.sub(kCP, 1, kCP.length - 1);
        int ind = getIndex(arr);
        if (ind == -1) {
            // ignore
        } else {
            safeRemove(ind);
        }
    }

    /**
     * Dispatches on the value's runtime class and returns this, so calls can be chained. A null
     * value becomes a Null and goes to putNull, and any other unsupported class throws
     * IllegalArgumentException.
     */
    public BinaryMap put(Object k, Object v) {
        if (DEBUG) {
            System.out.println("inserting ");
        }
        if (v == null) {
            v = new Null();
        }
        if (v instanceof Character) {
            putChar(k, ((Character) v).charValue());
        } else if (v instanceof Byte) {
            putByte(k, ((Byte) v).byteValue());
        } else if (v instanceof Boolean) {
            putBoolean(k, ((Boolean) v).booleanValue());
        } else if (v instanceof Short) {
            putShort(k, ((Short) v).shortValue());
        } else if (v instanceof Float) {
            putFloat(k, ((Float) v).floatValue());
        } else if (v instanceof Integer) {
            putInt(k, ((Integer) v).intValue());
        } else if (v instanceof Long) {
            putLong(k, ((Long) v).longValue());
        } else if (v instanceof Double) {
            putDouble(k, ((Double) v).doubleValue());
        } else if (v instanceof byte[]) {
            putBlob(k, (byte[]) v);
        } else if (v instanceof BinaryMap) {
            putBinaryObject(k, (BinaryMap) v);
        } else if (v instanceof BinaryArray) {
            putBinaryArray(k, (BinaryArray) v);
        } else if (v instanceof String) {
            putString(k, (String) v);
        } else if (v instanceof Null) {
            putNull(k);
        } else {
            throw new IllegalArgumentException(v.getClass().toString() + " type not supported");
        }
        return this;
    }

    private void checkValue(Object o) {
        checkType(o, true);
    }

    /**
     * Tests an argument's class against the declared key or value base type, where TYPE_AHEAD
     * accepts every supported class. A Float passes if the type is INT32, TYPE_AHEAD, or carries
     * FLAG_PRECISION, and a Double likewise with INT64.
     */
    private void checkType(Object o, boolean isValue) {
        int e = getType(isValue ? originalValueType : originalKeyType);
        boolean precision = hasTypeFlag(isValue ? originalValueType : originalKeyType, FLAG_PRECISION);
        boolean nullable = hasTypeFlag(isValue ? originalValueType : originalKeyType, FLAG_NULLABLE);
        if (!isValue && o == null) {
            throw new IllegalArgumentException("key cannot be null");
        }
        // A null value is accepted only when the declared value type carries FLAG_NULLABLE.
        if (!nullable && o == null) {
            throw new IllegalArgumentException("value cannot be null due to entry type");
        }
        if (o instanceof Character) {
            if (e != TYPE_INT16 && e != TYPE_AHEAD) {
                throw new IllegalArgumentException("type != INT16 || type != AHEAD");
            }
        } else if (o instanceof Byte) {
            if (e != TYPE_INT8 && e != TYPE_AHEAD) {
                throw new IllegalArgumentException("type != INT8 || type != AHEAD");
            }
        } else if (o instanceof Boolean) {
            if (e != TYPE_INT8 && e != TYPE_AHEAD) {
                throw new IllegalArgumentException("type != INT8 || type != AHEAD");
            }
        } else if (o instanceof Short) {
            if (e != TYPE_INT16 && e != TYPE_AHEAD) {
                throw new IllegalArgumentException("type != INT16 || type != AHEAD");
            }
        } else if (o instanceof Float) {
            if (e != TYPE_INT32 && e != TYPE_AHEAD && !precision) {
                throw new IllegalArgumentException("type != INT32 || type != AHEAD && !PRECISION");
            }
        } else if (o instanceof Integer) {
            if (e != TYPE_INT32 && e != TYPE_AHEAD) {
                throw new IllegalArgumentException("type != INT32 || type != AHEAD");
            }
        } else if (o instanceof Long) {
            if (e != TYPE_INT64 && e != TYPE_AHEAD) {
                throw new IllegalArgumentException("type != INT64 || type != AHEAD");
            }
        } else if (o instanceof Double) {
            if (e != TYPE_INT64 && e != TYPE_AHEAD && !precision) {
                throw new IllegalArgumentException("type != INT64 || type != AHEAD && !PRECISION");
            }
        } else if (o instanceof byte[]) {
            if (e != TYPE_BLOB && e != TYPE_AHEAD) {
                throw new IllegalArgumentException("type != BLOB || type != AHEAD");
            }
        } else if (o instanceof BinaryMap) {
            if (e != TYPE_BINARY_MAP && e != TYPE_AHEAD) {
                throw new IllegalArgumentException("type != BINARY_OBJECT || type != AHEAD");
            }
        } else if (o instanceof BinaryArray) {
            if (e != TYPE_BINARY_ARRAY && e != TYPE_AHEAD) {
                throw new IllegalArgumentException("type != BINARY_ARRAY || type != AHEAD");
            }
        } else if (o instanceof String) {
            if (e != TYPE_STRING && e != TYPE_AHEAD) {
                throw new IllegalArgumentException("type != STRING || type != AHEAD");
            }
        } else if (o instanceof Null) {
            // a Null is never accepted as a key
            if (!isValue || e != TYPE_NULL && e != TYPE_AHEAD) {
                throw new IllegalArgumentException("type != NULL || type != AHEAD");
            }
        } else {
            throw new IllegalArgumentException(o.getClass().toString() + " type not supported for " + (isValue ? "value" : "key"));
        }
    }

    private void checkKey(Object o) {
        checkType(o, false);
    }

    /**
     * Untyped encoding used for lookups: null and Null both become {0}, nested maps and arrays
     * become their serialized form, and everything else goes through ByteUtils.toByteArray.
     */
    public static final byte[] objectToByteArray(Object o) {
        byte[] ret = null;
        if (o == null || o instanceof Null) {
            ret = new byte[]{0};
        } else {
            if (o instanceof BinaryMap) {
                ret = ((BinaryMap) o).toByteArray();
            } else if (o instanceof BinaryArray) {
                ret = ((BinaryArray) o).toByteArray();
            } else {
                ret = ByteUtils.toByteArray(o);
            }
        }
        return ret;
    }

    /**
     * Same encoding as objectToByteArray but prefixed with the type byte from getType(Object), so
     * floats and doubles carry FLAG_PRECISION; callers strip this byte again before storing.
     */
    public static final byte[] objectToByteArrayWithType(Object o) {
        if (DEBUG) {
            System.out.println("objectToByteArrayWithType$class = " + o.getClass().toString());
        }
        byte[] ret = null;
        if (o instanceof Null) {
            ret = ByteUtils.mix(new byte[]{getType(o)}, new byte[]{0});
        } else {
            if (o instanceof BinaryMap) {
                ret = ((BinaryMap) o).toByteArray();
                ret = ByteUtils.mix(new byte[]{getType(o)}, ret);
                if (DEBUG) {
                    System.out.println("arr.length = " + ret.length);
                }
            } else if (o instanceof BinaryArray) {
                ret = ((BinaryArray) o).toByteArray();
                ret = ByteUtils.mix(new byte[]{getType(o)}, ret);
            } else {
                ret = ByteUtils.toByteArray(o);
                if (ret == null) {
                    ret = null;
                } else {
                    ret = ByteUtils.mix(new byte[]{getType(o)}, ret);
                }
            }
        }
        return ret;
    }

    public static final byte getType(Object o) {
        return getType(o, 0);
    }

    /**
     * Maps a supported class to a type byte, or returns -1 for anything else. Byte and Boolean
     * both map to INT8, and Character and Short both to INT16, so the stored type cannot tell
     * those pairs apart.
     */
    public static final byte getType(Object o, int flags) {
        byte ret = -1;
        if (o instanceof Character) {
            ret = newType(TYPE_INT16, flags);
        } else if (o instanceof Byte) {
            ret = newType(TYPE_INT8, flags);
        } else if (o instanceof Boolean) {
            ret = newType(TYPE_INT8, flags);
        } else if (o instanceof Short) {
            ret = newType(TYPE_INT16, flags);
        } else if (o instanceof Float) {
            ret = newType(TYPE_INT32, flags | FLAG_PRECISION);
        } else if (o instanceof Integer) {
            ret = newType(TYPE_INT32, flags);
        } else if (o instanceof Long) {
            ret = newType(TYPE_INT64, flags);
        } else if (o instanceof Double) {
            ret = newType(TYPE_INT64, flags | FLAG_PRECISION);
        } else if (o instanceof byte[]) {
            ret = newType(TYPE_BLOB, flags);
        } else if (o instanceof BinaryMap) {
            ret = newType(TYPE_BINARY_MAP, flags);
        } else if (o instanceof BinaryArray) {
            ret = newType(TYPE_BINARY_ARRAY, flags);
        } else if (o instanceof String) {
            ret = newType(TYPE_STRING, flags);
        } else if (o instanceof Null) {
            ret = newType(TYPE_NULL, flags);
        }
        return ret;
    }

    /**
     * Writes the header, then each entry as an optional type byte (only for TYPE_AHEAD sides), an
     * optional length prefix (for types above TYPE_INT64), and the stored bytes. This is the
     * layout the parsing constructor reads back.
     */
    @Override
    public byte[] toByteArray() {
        System.out.println("-----");
        boolean keyAhead = keyType == TYPE_AHEAD;
        boolean valAhead = valueType == TYPE_AHEAD;
        // The header is marker, flags, count, key type and value type: 5 bytes, or 8 when the
        // count needs 4 bytes. For example, 3 entries with contentSize 20 give a 25-byte buffer.
        ByteBuffer buffer = ByteBuffer.allocate(((entriesCount > 254 ? 8 : 5) + contentSize));
        buffer.put((byte) BINARY_MAP);
        buffer.put(contentFlags);
        buffer.put(ByteUtils.generateReverseNumber(entriesCount));
        buffer.put(originalKeyType);
        buffer.put(originalValueType);
        byte[][][] entriesCP = entries;
        int i = 0;
        for (byte[][] entry : entriesCP) {
            byte[] k = entry[0];
            byte[] v = entry[1];
            byte keyActualType = (byte) keyType;
            byte valueActualType = (byte) valueType;
            byte[] entryTypes = types[i++];
            if (keyAhead) {
                // For a TYPE_AHEAD side, the entry's own type byte is written and its base type
                // then decides whether a length prefix follows.
                buffer.put(keyAhead ? entryTypes[0] : keyActualType);
                keyActualType = getType(entryTypes[0]);
            }
            if (keyActualType > TYPE_INT64) {
                buffer.put(ByteUtils.generateReverseNumber(k.length));
            }
            buffer.put(k);
            if (valAhead) {
                buffer.put(valAhead ? entryTypes[1] : valueActualType);
                valueActualType = getType(entryTypes[1]);
            }
            if (valueActualType > TYPE_INT64) {
                buffer.put(ByteUtils.generateReverseNumber(v.length));
            }
            buffer.put(v);
        }
        // array() returns the whole backing array, so the result is exactly the allocated size and
        // relies on contentSize being accurate.
        return buffer.array();
    }

    /**
     * Names the declared base key type, without flags.
     */
    public String keyTypeToString() {
        return typeAsString((byte) keyType);
    }

    /**
     * Names the declared base value type, without flags.
     */
    public String valueTypeToString() {
        return typeAsString((byte) valueType);
    }

    /**
     * Builds one line per entry in the form TYPE[key] = TYPE[value], using each entry's own type
     * bytes; stored bytes are decoded as they are, with no decompression step.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        byte[][][] entriesCP = entries;
        for (int i = 0; i < entriesCP.length; i++) {
            byte[][] entry = entriesCP[i];
            byte[] currentType = types[i];
            byte keyType = getType(currentType[0]);
            byte valueType = getType(currentType[1]);
            Object key = byType_(currentType[0], entry[0]);
            Object value = byType_(currentType[1], entry[1]);
            buffer.append(typeAsString(keyType) + "[" + key + "] = " + typeAsString(valueType) + "[" + value + "]");
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /**
     * Display-only decoding. INT64 is always shown as a long even with the precision flag, blobs
     * and nested structures are shown as fixed words, and an unrecognized type gives null.
     */
    private Object byType_(byte type, byte[] b) {
        Object o = null;
        if (b == null) {
            return o;
        }
        int v = getType(type);
        switch (v) {
            case TYPE_NULL:
                o = "NULL";
                break;
            case TYPE_INT8:
                o = ByteUtils.getByte(b);
                break;
            case TYPE_INT16:
                o = ByteUtils.getShort(b);
                break;
            case TYPE_INT32:
                if (hasTypeFlag(type, FLAG_PRECISION)) {
                    o = ByteUtils.getFloat(b);
                } else {
                    o = ByteUtils.getInt(b);
                }
                break;
            case TYPE_INT64:
                o = ByteUtils.getLong(b);
                break;
            case TYPE_STRING:
                o = new String(b);
                break;
            case TYPE_BLOB:
                o = "blob";
                break;
            case TYPE_BINARY_MAP:
                o = "binary object";
                break;
            case TYPE_BINARY_ARRAY:
                o = "binary array";
                break;
            case TYPE_AHEAD:
                o = "ahead";
                break;
        }
        return o;
    }

    /**
     * Marker type for null values; instances carry no data and are encoded as a single zero byte.
     */
    public static final class Null {
    }

    public int getContentSize() {
        return contentSize;
    }

    /**
     * Stored size plus bytes saved by compression. For example, 120 stored bytes with 180 saved
     * gives 300; this is only meaningful if benchMark was on for every change.
     */
    public int getOriginalSize() {
        return contentSize + compressed;
    }

    public int getCompressed() {
        return compressed;
    }

    public boolean isBenchMark() {
        return benchMark;
    }

    public int getEntriesCount() {
        return entriesCount;
    }

    public void setBenchMark(boolean benchMark) {
        this.benchMark = benchMark;
    }

    public final void saveToFile(String fp) throws IOException {
        saveToFile(new File(fp));
    }

    /**
     * Writes the serialized map to f, replacing any previous contents of the file.
     */
    public final void saveToFile(File f) throws IOException {
        FileOutputStream fout = new FileOutputStream(f);
        fout.write(toByteArray());
        fout.close();
    }

    public static final BinaryMap parseFile(String fp) throws Exception {
        return parseFile(new File(fp));
    }

    /**
     * Loads the whole file into memory and parses it as one map starting at offset 0.
     */
    public static final BinaryMap parseFile(File f) throws Exception {
        return parseBinaryMap(ByteUtils.loadFileContents(f));
    }
}
