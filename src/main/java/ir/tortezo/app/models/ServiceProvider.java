/*
 * Service provider model read only from a binary map, with toBinary returning null. Title,
 * description, plack, national code and phone are read on every parse; the linked service center
 * and the address fields come only when key 41 is not the Null marker.
 */
package ir.tortezo.app.models;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

public class ServiceProvider implements BinaryImp {

    public String title = "";
    public String description = "";
    public int plack = 0;
    public String fullAddress = "";
    public String cityName = "";
    public int stateId = 0;
    public String nationalCode = "";
    public String tellphone = "";
    public Attachment serviceCenter = null;

    @Override
    public void parseBinary(BinaryBase binaryBase) throws Exception {
        BinaryMap map = binaryBase.map();
        this.title = BinaryBase.getString(map, Byte.valueOf((byte) 2));
        this.description = BinaryBase.getString(map, Byte.valueOf((byte) 3));
        // This cast needs an Integer under key 35; otherwise parsing throws and later fields stay
        // at their defaults.
        this.plack = (int) map.get(Byte.valueOf((byte) 35));
        this.nationalCode = BinaryBase.getString(map, Byte.valueOf((byte) 70));
        this.tellphone = BinaryBase.getString(map, Byte.valueOf((byte) 36));

        Object obj = map.get(Byte.valueOf((byte) 41));
        if (!(obj instanceof BinaryMap.Null)) {
            BinaryArray arr = (BinaryArray) obj;
            Attachment model = new Attachment();
            model.parseBinary(arr);
            this.serviceCenter = model;
            // Address, city and state are read only together with a service center, so without one
            // they keep "", "" and 0.
            this.fullAddress = BinaryMap.getString(map, Byte.valueOf((byte) 31));
            this.cityName = BinaryMap.getString(map, Byte.valueOf((byte) 30));
            this.stateId = (int) map.get(Byte.valueOf((byte) 29));
        }

    }

    @Override
    public BinaryBase toBinary() {
        return null;
    }

}
