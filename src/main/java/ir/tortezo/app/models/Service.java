/*
 * Service model read from a binary map: parseBinary fills the Persian name, an optional Media, a
 * detailItems table of string pairs and a relations table of Attachment lists, and getName joins
 * the names for display. toBinary returns null, so data only flows from binary into fields.
 * relations stays null until a parse finds key 72, while detailItems exists from construction.
 */
package ir.tortezo.app.models;

import android.util.Log;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import java.util.ArrayList;
import java.util.HashMap;

public class Service implements BinaryImp {

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PICTURE = 2;

    private HashMap<String, ArrayList<Attachment>> relations = null;

    public String persianName = "";
    public String latinName = "";
    public Media media = null;

    public int coverType = TYPE_PICTURE;

    public HashMap<String, String> detailItems = new HashMap<>();

    /**
     * Puts persianName first, then a space and latinName when not null; "A" and "B" give "A B",
     * and the default latinName "" gives "A " with a trailing space.
     */
    public String getName() {
        String result = "";
        if (persianName != null)
            result = result + persianName;
        if (latinName != null)
            result = result + " " + latinName;

        return result;
    }

    public HashMap<String, ArrayList<Attachment>> getRelations() {
        return relations;
    }

    @Override
    public void parseBinary(BinaryBase binaryBase) throws Exception {
        BinaryMap binaryMap = binaryBase.map();

        this.persianName = getString(binaryMap, (byte) 10);

        Object objMedia = binaryMap.get(Byte.valueOf((byte) 4));
        // Any value other than the Null marker is cast to BinaryMap and parsed into a new Media.
        if (!(objMedia instanceof BinaryMap.Null)) {
            BinaryMap binaryMedia = (BinaryMap) objMedia;
            Media media = new Media();
            media.parseBinary(binaryMedia);
            this.media = media;
        }

        Object o = null;
        if (binaryMap.containsKey((byte) 15)) {
            o = binaryMap.get(Byte.valueOf((byte) 15));
        }

        Log.d("Service", "o == " + o);

        // Every entry under key 15 is stored as key.toString() to value.toString(). detailItems is
        // never cleared, so a second parse merges into the first and repeated keys keep the latest
        // value.
        if (o != null && !(o instanceof BinaryMap.Null)) {
            BinaryMap map = (BinaryMap) o;
            int count = map.getEntriesCount();
            for (int i = 0; i < count; i++) {
                Object keyObject = map.getKeyAtIndex(i);
                Object valueObject = map.getValueAtIndex(i);

                detailItems.put(keyObject.toString(), valueObject.toString());
            }

        }

        // relations: each key maps to an array of attachments
        o = null;
        if (binaryMap.containsKey((byte) 72)) {
            o = binaryMap.get(Byte.valueOf((byte) 72));
        }

        if (o != null && !(o instanceof BinaryMap.Null)) {

            Log.d("Service", "o != null");

            BinaryMap map = (BinaryMap) o;
            int count = map.getEntriesCount();

            Log.d("Service", "count = " + count);

            // Relations are rebuilt the same way as in Post: non-array values are skipped,
            // Null-marker items are dropped, and each list is registered before it is filled.
            relations = new HashMap<>();

            for (int i = 0; i < count; i++) {
                Object keyObject = map.getKeyAtIndex(i);
                Object valueObject = map.getValueAtIndex(i);

                if (valueObject instanceof BinaryArray) {

                    ArrayList<Attachment> attachments = new ArrayList<>();
                    BinaryArray binaryArray = (BinaryArray) valueObject;
                    relations.put(keyObject.toString(), attachments);
                    for (int j = 0; j < binaryArray.getCount(); j++) {
                        Object item = binaryArray.get(j);
                        if (!(item instanceof BinaryMap.Null)) {
                            Attachment attachment = new Attachment();
                            attachment.parseBinary((BinaryBase) item);
                            attachments.add(attachment);
                        }
                    }

                    relations.put(keyObject.toString(), attachments);
                }

            }

        } else {
            Log.d("Drug", "o === null");
        }

    }

    /**
     * Returns null only for the Null marker; any other value, numbers included, comes back as its
     * toString text.
     */
    public String getString(BinaryMap map, Object key) {
        Object obj = map.get(key);
        if (obj instanceof BinaryMap.Null)
            return null;

        return obj.toString();
    }

    @Override
    public BinaryBase toBinary() {
        return null;
    }
}
