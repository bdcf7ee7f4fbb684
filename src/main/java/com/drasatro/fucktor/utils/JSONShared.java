package com.drasatro.fucktor.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Key-value store backed by a JSONObject that lives in memory and reaches disk only when commit()
 * is called. Every method catches and prints its own exceptions, so a failed put leaves the key
 * unchanged and a failed get returns the default.
 */
public class JSONShared {

    public static final String TAG = "JSONShared";
    private Context context;
    private JSONObject obj = new JSONObject();

    private File fShared = null;
    public static final String JSHARED = "_jshareds";

    private String name = null;

    public JSONShared(Context ctx, String name) {
        this.context = ctx;
        this.name = name;
        // Construction reads the backing file at once, creating the directory and an empty file if
        // they are absent.
        this.obj = loadFromFile(getFileName());
    }

    /**
     * Clears only the in-memory object; the file keeps its old content until commit().
     */
    public void empty() {
        obj = new JSONObject();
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
        // The float widens to double, so 0.1f is stored as 0.10000000149011612. NaN and infinities
        // make JSONObject throw, and the value is not stored.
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
        // On Android's JSONObject, putting null removes the key instead of storing a null.
        try {
            obj.put(key, value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * put a json array
     *
     * @param key   the key
     * @param value JSON Array
     */
    public void put(String key, JSONArray value) {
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
                // JSONObject also accepts the strings "true" and "false" here; any other type
                // throws, and d is returned.
                return obj.getBoolean(key);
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
                // Numbers are truncated toward zero (3.9 gives 3), and numeric strings are parsed.
                // A non-numeric value throws, and d is returned.
                return obj.getLong(key);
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
                return obj.getDouble(key);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * get a JSONArray by a given key
     *
     * @param key
     * @param d=  default value
     * @return JSONArray value
     */
    public JSONArray getJSONArray(String key, JSONArray d) {
        try {
            if(obj.has(key)) {
                return obj.getJSONArray(key);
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
                // Same coercion as getLong, narrowed to int.
                return obj.getInt(key);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * get a JSONObject by key
     *
     * @param key
     * @param d=  default value
     * @return JSONObject value
     */
    public JSONObject getJSONObject(String key, JSONObject d) {
        try {
            if(obj.has(key)) {
                return obj.getJSONObject(key);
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
        // The whole object is serialised and written over the file. The writer truncates the file
        // when it opens, before writing begins.
        String sdata  = obj.toString();
        try {
            FileWriter fWriter = new FileWriter(getFile(), false);
            fWriter.write(sdata);
            fWriter.flush();
            fWriter.close();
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
        // For example, name "verc" gives <dataDir>/_jshareds/verc.
        return getContext().getApplicationInfo().dataDir + "/" + JSHARED + "/" + name;
    }

    public JSONObject loadFromFile(String file) {
        JSONObject obj = new JSONObject();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(getFile())));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            // readLine() drops line breaks. JSON needs none between tokens, so joining the lines
            // still parses.
            while((line = reader.readLine()) != null ) {
                stringBuilder.append(line);
            }
            reader.close();
            // A freshly created file holds no JSON, so parsing throws and the empty object from
            // above is returned.
            obj = new JSONObject(stringBuilder.toString());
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
        obj = new JSONObject();
    }
}
