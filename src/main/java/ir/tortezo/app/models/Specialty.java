/*
 * Specialty model read from a binary map: parseBinary fills Persian and Latin names, a
 * description, an optional Media and a relations table of Attachment lists keyed by text, and
 * getName joins the two names for display. toBinary returns null, so nothing is written back.
 * relations stays null until a parse finds key 72, and getRelations returns that same map, so
 * callers share it.
 */
package ir.tortezo.app.models;

import android.util.Log;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import java.util.ArrayList;
import java.util.HashMap;

public class Specialty implements BinaryImp {

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PICTURE = 2;

    private HashMap<String, ArrayList<Attachment>> relations = null;

    public String persianName = "";
    public String latinName = "";
    public String description = "";
    public Media media = null;

    public int coverType = TYPE_PICTURE;

    /**
     * Adds persianName, then a space and latinName, each only when not null; "A" and null give
     * "A", and null and "B" give " B".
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

        Log.d("Specialty", "map.size = " + binaryMap.getEntriesCount());

        // getString here turns only the Null marker into null, so these fields can become null and
        // getName then skips them.
        this.persianName = getString(binaryMap, (byte) 10);
        this.latinName = getString(binaryMap, (byte) 9);
        this.description = getString(binaryMap, (byte) 3);

        Object objMedia = binaryMap.get(Byte.valueOf((byte) 4));
        // Any value other than the Null marker is cast to BinaryMap and parsed into a fresh Media,
        // which is assigned only once its parse succeeds.
        if (!(objMedia instanceof BinaryMap.Null)) {
            BinaryMap binaryMedia = (BinaryMap) objMedia;
            Media media = new Media();
            media.parseBinary(binaryMedia);
            this.media = media;
        }

        // relations: each key maps to an array of attachments
        Object o = null;
        if (binaryMap.containsKey((byte) 72)) {
            o = binaryMap.get(Byte.valueOf((byte) 72));
        }

        if (o != null && !(o instanceof BinaryMap.Null)) {

            Log.d("Specialty", "o != null");

            BinaryMap map = (BinaryMap) o;
            int count = map.getEntriesCount();

            Log.d("Specialty", "count = " + count);

            // Each parse gets a fresh map. Non-array entries are skipped, Null-marker items are
            // dropped, and each list is put in before it is filled, so a throw midway leaves the
            // items parsed so far.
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
            Log.d("Specialty", "o === null");
        }

    }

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
