/*
 * Service center model built either from a JSON object or from a binary map, holding title,
 * address, coordinates, phone and two Attachment lists for specialists and services. The JSON path
 * reads snake_case keys and swallows errors; the binary path reads byte keys and lets errors reach
 * the caller. toBinary returns null, so data only moves into the object.
 */
package ir.tortezo.app.models;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceCenter implements BinaryImp {

    public String title = "";
    public String description = "";
    public int stateId = 0;
    public String cityName = "";
    public String fullAddress = "";
    public double posLat = 0.0D, posLng = 0.0D;
    public String postalCode = "";
    public int plack = 0;
    public String tellphone = "";
    public ArrayList<Attachment> services = new ArrayList<>();
    public ArrayList<Attachment> specialists = new ArrayList<>();

    /**
     * Each key is optional, and missing ones keep the field default. All reads share one try, so
     * the first failing read, such as text where getInt needs a number, ends parsing and the
     * object comes back with only the fields read before it. The order of the checks therefore
     * decides which fields are set.
     */
    public static ServiceCenter parseJSONObject(JSONObject jsonObject) {
        ServiceCenter serviceCenter = new ServiceCenter();
        try {
            if (jsonObject.has("title"))
                serviceCenter.title = jsonObject.getString("title");
            if (jsonObject.has("description"))
                serviceCenter.description = jsonObject.getString("description");
            if (jsonObject.has("state_id"))
                serviceCenter.stateId = jsonObject.getInt("state_id");
            if (jsonObject.has("city_name"))
                serviceCenter.cityName = jsonObject.getString("city_name");
            if (jsonObject.has("full_address"))
                serviceCenter.fullAddress = jsonObject.getString("full_address");
            if (jsonObject.has("pos_lat"))
                serviceCenter.posLat = jsonObject.getDouble("pos_lat");
            if (jsonObject.has("pos_lng"))
                serviceCenter.posLng = jsonObject.getDouble("pos_lng");
            if (jsonObject.has("postal_code"))
                serviceCenter.postalCode = jsonObject.getString("postal_code");
            if (jsonObject.has("plack"))
                serviceCenter.plack = jsonObject.getInt("plack");
            if (jsonObject.has("tellphone"))
                serviceCenter.tellphone = jsonObject.getString("tellphone");

            // The JSON key "service_providers" fills services, and both lists are replaced rather
            // than appended.
            if (jsonObject.has("specialists"))
                serviceCenter.specialists = Attachment.parseJSONArray(jsonObject.getJSONArray("specialists"));
            if (jsonObject.has("service_providers"))
                serviceCenter.services = Attachment.parseJSONArray(jsonObject.getJSONArray("service_providers"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return serviceCenter;

    }


    @Override
    public void parseBinary(BinaryBase binaryBase) throws Exception {
        BinaryMap map = binaryBase.map();
        this.title = BinaryBase.getString(map, Byte.valueOf((byte) 2));
        this.description = BinaryBase.getString(map, Byte.valueOf((byte) 59));
        // These unboxing casts need the value present as an Integer or Double. A missing value or
        // another type throws out of parseBinary, and the fields read earlier stay set.
        this.stateId = (int) map.get(Byte.valueOf((byte) 29));
        this.cityName = BinaryBase.getString(map, Byte.valueOf((byte) 30));
        this.fullAddress = BinaryBase.getString(map, Byte.valueOf((byte) 31));
        this.posLat = (double) map.get(Byte.valueOf((byte) 32));
        this.posLng = (double) map.get(Byte.valueOf((byte) 33));
        this.postalCode = BinaryBase.getString(map, Byte.valueOf((byte) 34));
        this.plack = (int) map.get(Byte.valueOf((byte) 35));
        this.tellphone = BinaryBase.getString(map, Byte.valueOf((byte) 36));

        Object objSpecialists = map.get(Byte.valueOf((byte) 37));
        // Each element is cast straight to BinaryArray and parsed into an Attachment. Results are
        // appended to the existing list, so parsing twice yields duplicates: 2 specialists parsed
        // twice gives 4.
        if (objSpecialists != null && !(objSpecialists instanceof BinaryMap.Null)) {
            BinaryArray binSpecialists = (BinaryArray) objSpecialists;
            int count = binSpecialists.getCount();
            for (int i = 0; i < count; i++) {
                BinaryArray binSpecialist = (BinaryArray) binSpecialists.get(i);
                Attachment specialist = new Attachment();
                specialist.parseBinary(binSpecialist);
                specialists.add(specialist);
            }
        }

        // Key 38 fills services with the same appending loop that key 37 uses for specialists.
        Object objServices = map.get(Byte.valueOf((byte) 38));
        if (objServices != null && !(objServices instanceof BinaryMap.Null)) {
            BinaryArray binServices = (BinaryArray) objServices;
            int count = binServices.getCount();
            for (int i = 0; i < count; i++) {
                BinaryArray binService = (BinaryArray) binServices.get(i);
                Attachment service = new Attachment();
                service.parseBinary(binService);
                services.add(service);
            }
        }

    }

    @Override
    public BinaryBase toBinary() {
        return null;
    }

}
