/*
 * Specialist model built from JSON or from a binary map, holding title, description, doctor code,
 * location, phone and Attachment links to a specialty and a service center. toBinary returns null.
 * The binary path reads the location and phone fields only when key 41 is present; the JSON path
 * reads location keys on their own.
 */
package ir.tortezo.app.models;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import org.json.JSONObject;

public class Specialist implements BinaryImp {

    public String title = "";
    public String description = "";
    public int stateId = 0;
    public String cityName = "";
    public String fullAddress = "";
    public String tellphone = null;
    public int plack = 0;
    /**
     * Starts null, unlike the other strings, and stays null when neither parse supplies it.
     */
    public String doctorCode;
    public Attachment serviceCenter = null;
    public Attachment specialty = null;

    /**
     * Missing keys keep their defaults. One shared try means a failing read stops the rest and
     * returns the partly filled object. Phone and plack are never read from JSON, so they stay
     * null and 0.
     */
    public static Specialist parseJSONObject(JSONObject jsonObject) {
        Specialist specialist = new Specialist();
        try {
            if (jsonObject.has("title"))
                specialist.title = jsonObject.getString("title");
            if (jsonObject.has("description"))
                specialist.description = jsonObject.getString("description");
            if (jsonObject.has("state_id"))
                specialist.stateId = jsonObject.getInt("state_id");
            if (jsonObject.has("city_name"))
                specialist.cityName = jsonObject.getString("city_name");
            if (jsonObject.has("full_address"))
                specialist.fullAddress = jsonObject.getString("full_address");
            if (jsonObject.has("doctor_code"))
                specialist.doctorCode = jsonObject.getString("doctor_code");
            if (jsonObject.has("specialty"))
                specialist.specialty = Attachment.parseJSONObject(jsonObject.getJSONObject("specialty"));
            if (jsonObject.has("service_center"))
                specialist.serviceCenter = Attachment.parseJSONObject(jsonObject.getJSONObject("service_center"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return specialist;

    }

    @Override
    public void parseBinary(BinaryBase binaryBase) throws Exception {
        BinaryMap map = binaryBase.map();
        this.title = BinaryMap.getString(map, Byte.valueOf((byte) 2));
        this.description = BinaryMap.getString(map, Byte.valueOf((byte) 3));
        this.doctorCode = BinaryMap.getString(map, Byte.valueOf((byte) 39));

        Object obj = map.get(Byte.valueOf((byte) 40));
        if (!(obj instanceof BinaryMap.Null)) {
            BinaryArray arr = (BinaryArray) obj;
            // The field is set before parsing, so if Attachment.parseBinary throws, specialty
            // holds a partly filled object when the exception leaves this method.
            this.specialty = new Attachment();
            this.specialty.parseBinary(arr);
        }

        obj = map.get(Byte.valueOf((byte) 41));
        if (!(obj instanceof BinaryMap.Null)) {
            BinaryArray arr = (BinaryArray) obj;
            this.serviceCenter = new Attachment();
            this.serviceCenter.parseBinary(arr);
            this.fullAddress = BinaryBase.getString(map, Byte.valueOf((byte) 31));
            this.cityName = BinaryBase.getString(map, Byte.valueOf((byte) 30));
            // Keys 29 and 35 must hold Integers for these unboxing casts, or parsing throws after
            // the address strings are already set.
            this.stateId = (int) map.get(Byte.valueOf((byte) 29));
            this.plack = (int) map.get(Byte.valueOf((byte) 35));
            this.tellphone = BinaryBase.getString(map, Byte.valueOf((byte) 36));
        }

    }

    @Override
    public BinaryBase toBinary() {
        return null;
    }

}
