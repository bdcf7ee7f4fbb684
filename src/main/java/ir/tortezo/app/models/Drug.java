/*
 * Builds a drug record from a binary map: names, an optional Media, two string maps and an
 * optional map of attachment lists, each read from a fixed byte key. The getString helper turns a
 * Null marker into null, which is why any name field can end up null. getCoverUrl and getName
 * derive display values from the parsed fields; called before parseBinary, they see only the empty
 * defaults.
 */
package ir.tortezo.app.models;

import android.util.Log;

import com.drasatro.fucktor.net.Config;
import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import ir.tortezo.app.R;
import ir.tortezo.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class Drug implements BinaryImp {

    /**
     * Possible values of coverType, which starts as TYPE_PICTURE.
     */
    public static final int TYPE_VIDEO   = 1,
                            TYPE_PICTURE = 2;

    public int      id          = -1;

    public String   persianName = "",
                    latinName   = "",
                    genericName = "",
                    shortName   = "";

    public Media    media       = null;

    public int      coverType   = TYPE_PICTURE;

    /**
     * Both maps are filled from nested binary maps (detail under 0x0F, info under 0x0E), with each
     * key and value stored in its toString form.
     */
    public HashMap<String, String> detailItems = new HashMap<>();
    public HashMap<String, String> infoItems   = new HashMap<>();

    /**
     * Callers of getRelations must handle null here.
     */
    private HashMap<String, ArrayList<Attachment>> relations = null;

    public Drug() {}

    public String getCoverUrl() {
        // A cover starting with "http" is used as a full URL. Any other cover is a relative name,
        // joined as Config.cover() base + original-size segment from resources + "/" + cover, so
        // "a.jpg" becomes base + size + "/a.jpg". Returns null when there is no media or no cover.
        return media != null && media.cover != null ?
                (media.cover.startsWith("http") ? media.cover : Config.cover() + Utils.getStringResource(R.string.original_cover_size) + "/" + media.cover) : null;
    }

    public String getName() {
        // Null parts are skipped, so a drug with only a Latin name yields a string starting with a
        // space; "X" and "Y" give "X Y".
        String name = "";

        if (persianName != null)
            name += persianName;

        if (latinName != null)
            name += " " + latinName;

        return name;
    }

    @Override
    public void parseBinary(BinaryBase binaryBase) throws Exception {
        BinaryMap map = binaryBase.map();

        // These calls can overwrite the empty-string defaults with null when the entry is a Null
        // marker.
        persianName = getString(map, (byte) 'B');

        latinName   = getString(map, (byte) 'C');
        genericName = getString(map, (byte) 0x11);
        shortName   = getString(map, (byte) 0x0D);

        Object mediaObject = map.get((byte) 4);

        // When the entry is a Null marker, media keeps its null default and getCoverUrl returns
        // null.
        if (!(mediaObject instanceof BinaryMap.Null)) {
            Media parsedMedia = new Media();
            parsedMedia.parseBinary((BinaryMap) mediaObject);
            media = parsedMedia;
        }

        // The containsKey check makes a missing entry behave like a Null marker.
        Object infoObject = map.containsKey((byte) 0x0E) ? map.get((byte) 0x0E) : null;

        if (infoObject != null && !(infoObject instanceof BinaryMap.Null)) {
            BinaryMap infoMap = (BinaryMap) infoObject;

            int count = infoMap.getEntriesCount();

            for (int i = 0; i < count; i++) {
                Object key   = infoMap.getKeyAtIndex(i);
                Object value = infoMap.getValueAtIndex(i);

                // Null values are dropped, so a key without a value is absent from infoItems
                // rather than mapped to a string.
                if (!(value instanceof BinaryMap.Null))
                    infoItems.put(key.toString(), value.toString());
            }
        }

        Object detailObject = map.containsKey((byte) 0x0F) ? map.get((byte) 0x0F) : null;

        if (detailObject != null && !(detailObject instanceof BinaryMap.Null)) {
            BinaryMap detailMap = (BinaryMap) detailObject;

            int count = detailMap.getEntriesCount();

            for (int i = 0; i < count; i++) {
                Object key   = detailMap.getKeyAtIndex(i);
                Object value = detailMap.getValueAtIndex(i);

                // Every entry is copied here, with no Null filter as in the info loop.
                detailItems.put(key.toString(), value.toString());
            }
        }

        // When the key is absent or Null, relations stays null.
        Object relationsObject = map.containsKey((byte) 0x48) ? map.get((byte) 0x48) : null;

        if (relationsObject != null && !(relationsObject instanceof BinaryMap.Null)) {

            Log.d("Drug", "o != null");

            BinaryMap relationsMap = (BinaryMap) relationsObject;

            int count = relationsMap.getEntriesCount();

            Log.d("Drug", "count = " + count);

            // The map is created only once the entry exists, so an empty nested map gives an
            // empty, non-null relations.
            relations = new HashMap<>();

            for (int i = 0; i < count; i++) {
                Object key   = relationsMap.getKeyAtIndex(i);
                Object value = relationsMap.getValueAtIndex(i);

                // Entries whose value is not a BinaryArray are skipped, so their key is absent
                // from relations.
                if (value instanceof BinaryArray) {
                    ArrayList<Attachment> items = new ArrayList<>();
                    BinaryArray array = ( (BinaryArray) value);

                    // The list is registered before it is filled, so the map holds the same list
                    // that the loop appends to.
                    relations.put(key.toString(), items);

                    for (int ai = 0; ai < array.getCount(); ai ++) {
                        Object o1 = array.get(ai);

                        // Null elements are skipped; each other element must be a BinaryBase and
                        // is parsed into its own Attachment.
                        if (!(o1 instanceof BinaryMap.Null)) {
                            Attachment attachment = new Attachment();

                            attachment.parseBinary( (BinaryBase) o1 );

                            items.add(attachment);
                        }
                    }

                    relations.put(key.toString(), items);
                }
            }
        }
        else {
            Log.d("Drug", "o === null");
        }
    }

    /**
     * Grabs string from field, will return null if the value is BinaryMap.Null
     * @param map input map object
     * @param field field byte to grab from
     * @return the string value, or null
     */
    public String getString(BinaryMap map, Object field) {
        Object value = map.get(field);
        String ret   = null;

        if (!(value instanceof BinaryMap.Null)) {
            ret = value.toString();
        }

        return ret;
    }

    @Override
    public BinaryBase toBinary() {
        return null;
    }

    /**
     * Returns the internal map itself, which is null when no relations entry was parsed.
     */
    public HashMap<String, ArrayList<Attachment>> getRelations() {
        return this.relations;
    }

}
