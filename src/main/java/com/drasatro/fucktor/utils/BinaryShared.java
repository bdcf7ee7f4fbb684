package com.drasatro.fucktor.utils;

import android.content.Context;
import android.util.Log;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryMap;

import java.io.File;

/**
 * Key-value store backed by a BinaryMap that lives in memory and reaches disk only when commit()
 * is called. Every method catches and prints its own exceptions, so callers never see a failure.
 */
public class BinaryShared {

    public static final String TAG = "BinaryShared";
    private Context context;
    /**
     * This initial map is replaced by whatever the constructor loads.
     */
    private BinaryMap obj = newMap();

    private File fShared = null;
    public static final String BSHARED = "_bshareds";

    private String name = null;

    /**
     * Construction reads the backing file at once and, through getFile(), creates the directory
     * and an empty file if they are absent.
     */
    public BinaryShared(Context ctx, String name) {
        this.context = ctx;
        this.name = name;
        this.obj = loadFromFile(getFileName());
    }

    /**
     * Clears only the in-memory map; the file keeps its old content until commit().
     */
    public void empty() {
        obj = newMap();
    }
    public void put(String key, int value) {
        try {
            obj.put(key, value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remove a key and value
     *
     * @param key
     */
    public void remove(String key) {
        try {
            if(obj.has(key)) {
                obj.remove(key);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * put a string to current object
     *
     * @param key
     * @param value
     */
    public void put(String key, String value) {
        try {
            obj.put(key, value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * put long to current object
     *
     * @param key
     * @param value
     */
    public void put(String key, long value) {
        try {
            obj.put(key, value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * put double to current object
     *
     * @param key
     * @param value
     */
    public void put(String key, double value) {
        try {
            obj.put(key, value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * put a float
     *
     * @param key
     * @param value
     */
    public void put(String key, float value) {
        try {
            obj.put(key, value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * put a object
     *
     * @param key
     * @param value
     */
    public void put(String key, Object value) {
        try {
            obj.put(key, value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * put a binary array
     *
     * @param key   the key
     * @param value Binary Array
     */
    public void put(String key, BinaryArray value) {
        try {
            obj.put(key, value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * put a short into current object
     *
     * @param key
     * @param value
     */
    public void put(String key, short value) {
        try {
            obj.put(key, value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * put a boolean into current object
     *
     * @param key
     * @param value
     */
    public void put(String key, boolean value) {
        try {
            obj.put(key, value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * put a byte into current object
     *
     * @param key
     * @param value
     */
    public void put(String key, byte value) {
        try {
            obj.put(key, value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get a boolean value by key
     *
     * @param key
     * @param d=  default value
     * @return boolean value
     */
    public boolean getBoolean(String key, boolean d) {
        try {
            if(obj.has(key)) {
                // The stored value is read back as a byte, and any positive byte counts as true.
                // If the stored object is not a Byte, the cast throws and d is returned.
                return ((byte) obj.get(key)) > 0 ? true : false;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * get a String value by key
     *
     * @param key
     * @param d=  default value
     * @return String value
     */
    public String getString(String key, String d) {
        String ret = d;
        try {
            if(obj.has(key)) {
                ret = obj.getString(key);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * get a long value by key
     *
     * @param key
     * @param d=  default value
     * @return long value
     */
    public long getLong(String key, long d) {
        try {
            if(obj.has(key)) {
                // The cast succeeds only for a boxed Long. Any other boxed type, such as an
                // Integer, throws ClassCastException, and d is returned without widening.
                return (long) obj.get(key);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * get a Double value by key
     *
     * @param key
     * @param d=  default value
     * @return Double value
     */
    public double getDouble(String key, double d) {
        try {
            if(obj.has(key)) {
                // Needs a boxed Double; a Float or Integer makes the cast fail and d is returned.
                return (double) obj.get(key);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * get a BinaryArray by a given key
     *
     * @param key
     * @param d=  default value
     * @return BinaryArray value
     */
    public BinaryArray getBinaryArray(String key, BinaryArray d) {
        try {
            if(obj.has(key)) {
                return (BinaryArray) obj.get(key);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * get an integer value by key
     *
     * @param key
     * @param d=  default value
     * @return integer value
     */
    public int getInteger(String key, int d) {

        try {
            if(obj.has(key)) {
                // Needs a boxed Integer; a Long, Short or Byte makes the cast fail and d is
                // returned.
                return (int) obj.get(key);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * get a BinaryMap by key
     *
     * @param key
     * @param d=  default value
     * @return BinaryMap value
     */
    public BinaryMap getBinaryMap(String key, BinaryMap d) {
        try {
            if(obj.has(key)) {
                return (BinaryMap) obj.get(key);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * save data to file
     */
    public synchronized void commit() {
        // synchronized serialises commits only; put, get and remove are not synchronized.
        try {
            obj.saveToFile(getFile());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getFile() {
        // The cached File is reused only while it still exists, so a deleted file is recreated on
        // the next access.
        if(!(fShared == null || !fShared.exists())) {
            return fShared;
        }
        createFile();
        return fShared;
    }

    public void createFile() {
        Log.d(TAG, "file " + getFileName());
        fShared = new File(getFileName());
        if(!fShared.exists()) {
            try {
                // Failures to create the directory or the file are ignored, so the returned File
                // may not exist.
                File parentDir = new File(fShared.getParent());
                if(!parentDir.exists()) {
                    parentDir.mkdirs();
                }
            }catch (Exception e) {
            }
            try {
                fShared.createNewFile();
            }catch (Exception e) {
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public String getFileName() {
        // For example, name "verc" gives <dataDir>/_bshareds/verc. The name is used as given, so a
        // "/" inside it adds directory levels, which mkdirs() creates.
        return getContext().getApplicationInfo().dataDir + "/" + BSHARED + "/" + name;
    }

    /**
     * Reads from getFileName() through getFile(). If parsing throws, for example on a freshly
     * created file, the result is an empty map.
     */
    public BinaryMap loadFromFile(String file) {
        BinaryMap obj = newMap();
        try {
            obj = BinaryMap.parseFile(getFile());
        }catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
    /**
     * Has the same effect as empty(): the file is not touched until commit().
     */
    public void truncate() {
        obj = null;
        obj = newMap();
    }

    /**
     * Every fresh map is built with the same two type descriptors, so empty(), truncate() and a
     * failed load all give maps of the same layout.
     */
    private static final BinaryMap newMap() {
        return new BinaryMap(BinaryMap.newType(BinaryMap.TYPE_STRING, BinaryMap.FLAG_GZIP), BinaryMap.newType(BinaryMap.TYPE_AHEAD, BinaryMap.FLAG_NULLABLE | BinaryMap.FLAG_GZIP));
    }
}
