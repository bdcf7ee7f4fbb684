/*
 * Holds a version record in five public fields and converts it to and from a JSONObject keyed
 * number, name, code, flag and description. getZero supplies a placeholder record with number 0
 * and flag BETA for when nothing has been stored.
 */
package com.drasatro.fucktor.verc;

import org.json.JSONObject;

public class Version {
    /**
     * version number
     */
    public int number = 0;

    /**
     * version name
     */
    public String name = "";

    /**
     * version code
     */
    public String code = "";

    /**
     * version description
     */
    public String description = "";

    /**
     * version flag, e.g. BETA
     */
    public String flag = "";

    public static Version getZero() {
        Version v = new Version();
        v.number = 0;
        v.name = "zero version";
        v.code = "0";
        v.description = "no description";
        v.flag = "BETA";
        return v;
    }

    /**
     * Starts from a fresh Version (0 and empty strings) and copies only the keys present. A value
     * that cannot be read stops the rest inside the try, e.g. a number of "abc" throws at once and
     * every field keeps its default.
     */
    public static Version parseJSONObject(JSONObject json) {
        Version v =  new Version();
        try {
            if(json.has("number")) {
                v.number = json.getInt("number");
            }

            if(json.has("name")) {
                v.name = json.getString("name");
            }
            if(json.has("code")) {
                v.code = json.getString("code");
            }
            if(json.has("flag")) {
                v.flag = json.getString("flag");
            }

            if(json.has("description")) {
                v.description = json.getString("description");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Writes the same keys parseJSONObject reads, so a round trip through this object restores all
     * five fields.
     */
    public JSONObject getJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("number", number);
            o.put("code", code);
            o.put("name", name);
            o.put("flag", flag);
            o.put("description", description);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
}
