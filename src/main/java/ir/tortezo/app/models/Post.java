/*
 * Post model filled from a binary map: parseBinary copies four text fields, an optional Media and
 * an optional relations table of Attachment lists, and getCoverUrl then turns the media cover into
 * a URL. toBinary returns null, so nothing is written back. Text fields start as "" but become
 * null when the map holds null or the Null marker for their key. relations stays null until a
 * parse finds key 72, and getRelations hands out that same map, so callers share it.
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

public class Post implements BinaryImp {

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PICTURE = 2;

    private HashMap<String, ArrayList<Attachment>> relations = null;

    public String title = "";
    public String description = "";
    public String summary = "";
    public String content = "";
    public Media media = null;

    public String date = null;
    public int likes = -1, visits = -1, helpfuls = -1;
    public int coverType = TYPE_PICTURE;

    /**
     * Returns null when there is no media or no cover. A cover starting with "http" is returned as
     * is; otherwise it is treated as relative, so "x.jpg" becomes Config.cover() + the
     * original_cover_size string + "/x.jpg".
     */
    public String getCoverUrl() {
        if (media == null || media.cover == null)
            return null;

        if (media.cover.startsWith("http"))
            return media.cover;
        else
            return Config.cover() +
                    Utils.getStringResource(R.string.original_cover_size) + "/" + media.cover;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public void parseBinary(BinaryBase binaryBase) throws Exception {
        BinaryMap binaryMap = binaryBase.map();

        this.title = getString(binaryMap, (byte) 2);
        this.description = getString(binaryMap, (byte) 3);
        this.summary = getString(binaryMap, (byte) 22);
        this.content = getString(binaryMap, (byte) 19);

        // Media is assigned only after its own parse succeeds, so if Media.parseBinary throws, the
        // previous media value stays and the exception reaches the caller.
        if (binaryMap.has(Byte.valueOf((byte) 4))) {
            Object o = binaryMap.get(Byte.valueOf((byte) 4));
            if (o != null && !(o instanceof BinaryMap.Null)) {
                BinaryBase binaryMedia = (BinaryBase) o;
                Media media = new Media();
                media.parseBinary(binaryMedia);
                this.media = media;
            }
        }

        // relations: each key maps to an array of attachments
        Object o = null;
        if (binaryMap.containsKey((byte) 72)) {
            o = binaryMap.get(Byte.valueOf((byte) 72));
        }

        if (o != null && !(o instanceof BinaryMap.Null)) {

            Log.d("Post", "o != null");

            BinaryMap map = (BinaryMap) o;
            int count = map.getEntriesCount();

            Log.d("Post", "count = " + count);

            // Each parse that finds key 72 replaces any earlier relations with a fresh map;
            // without the key the old value is kept.
            relations = new HashMap<>();

            for (int i = 0; i < count; i++) {
                Object keyObject = map.getKeyAtIndex(i);
                Object valueObject = map.getValueAtIndex(i);

                // Entries whose value is not a BinaryArray are skipped, and keys are stored by
                // their toString text.
                if (valueObject instanceof BinaryArray) {

                    ArrayList<Attachment> attachments = new ArrayList<>();
                    BinaryArray binaryArray = (BinaryArray) valueObject;
                    // The list is in the map before it is filled, so if an Attachment parse throws
                    // midway, relations keeps the items parsed so far. Null-marker items are
                    // dropped, so a 3-item array with one Null yields a 2-item list.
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
            Log.d("Post", "o === null");
        }

    }

    public String getString(BinaryMap map, Object key) {
        Object obj = map.get(key);

        if (obj == null || obj instanceof BinaryMap.Null)
            return null;

        return obj.toString();
    }

    @Override
    public BinaryBase toBinary() {
        return null;
    }

    public HashMap<String, ArrayList<Attachment>> getRelations() {
        return relations;
    }

}
