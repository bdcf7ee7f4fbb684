/*
 * Models a disease read from the binary map format: several names, media with a cover, info and
 * detail key/value lists, and attachments grouped by a relation key. parseBinary fills every field
 * from one BinaryMap. getCoverUrl builds a cover link, and toString and getName give the first
 * name that is set. Entry is a small key/value pair used for the info and detail lists.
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

public class Disease implements BinaryImp {
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_PICTURE = 2;
	
	public String nameEN = "";
	public String nameFA = "";
	public String idiom = "";
	public String otherName = "";
	public String shortName = "";
	
	public ArrayList<String> symptoms = new ArrayList<String>();
	public Media media = null;

	public ArrayList<Entry<String, String>> infoItems = new ArrayList<Entry<String, String>>();
	public ArrayList<Entry<String, String>> detailItems = new ArrayList<Entry<String, String>>();
	
	/**
	 * Stays null when the map has no relations value or holds Null there, but becomes a map,
	 * possibly empty, when a value is present; getRelations passes this difference on.
	 */
	private HashMap<String, ArrayList<Attachment>> relations = null;
	
	public static final class Entry<K, V> {
		private K key;
		private V value;
		
		public Entry(K key, V value) {
			this.key = key;
			this.value = value;
		}
		
		public K getKey() {
			return key;
		}
		
		public V getValue() {
			return value;
		}
	}

    /**
     * A cover starting with "http" is used as is; otherwise the size segment comes from the
     * original_cover_size string resource, giving Config.cover() + size + "/" + cover.
     */
    public String getCoverUrl() {
        if (media != null && media.cover != null) {
            if (media.cover.startsWith("http")) {
                return media.cover;
            } else {
                return Config.cover() + Utils.getStringResource(R.string.original_cover_size) + "/" + media.cover;
            }
        }
        return null;
    }



	@Override
	public BinaryBase toBinary() {
		return null;
	}
	
	@Override
	public void parseBinary(BinaryBase b) throws Exception {
        Object o;
		BinaryMap map = b.map();

		// getString turns a Null value into null, so these names can end up null even though they
		// start as empty strings; toString depends on that.
		nameEN = getString(map, (byte)0x09);
		nameFA = getString(map, (byte)0x0A);
		idiom = getString(map, (byte)0x0B);
		otherName = getString(map, (byte)0x0C);
		shortName = getString(map, (byte)0x0D);

        // I[0x04] = media
        o = map.get((byte) 0x04);
		// Any value other than BinaryMap.Null is cast to BinaryMap and parsed as Media; a Null
		// value leaves media null.
		if(!(o instanceof BinaryMap.Null)) {
            BinaryMap p = (BinaryMap)o;
            Media m = new Media();
            m.parseBinary(p);
            media = m;
		}

        // I[0x0E] = info items
        o = null;
        if(map.containsKey((byte)0x0E))
            o = map.get((byte)0x0E);

        // Info entries keep the map's index order and skip any entry whose value is
        // BinaryMap.Null; keys and values are stored as their toString text.
        if(o != null && !(o instanceof BinaryMap.Null)) {
            BinaryMap p = (BinaryMap)o;
            int entries = p.getEntriesCount();
            for(int i = 0; i < entries; ++i) {
                Object key = p.getKeyAtIndex(i);
                Object value = p.getValueAtIndex(i);
                if(!(value instanceof BinaryMap.Null)) {
                    Entry<String,String> entry = new Entry<String, String>(key.toString(), value.toString());
                    infoItems.add(entry);
                }
            }
        }

        // I[0x0F] = detail items
        o = null;
        if(map.containsKey((byte)0x0F))
            o = map.get((byte)0x0F);

        // Unlike the info items, every detail entry is kept, one with a Null value included, and
        // stored as its toString text.
        if(o != null && !(o instanceof BinaryMap.Null)) {
            BinaryMap p = (BinaryMap)o;
            int entries = p.getEntriesCount();
            for(int i = 0; i < entries; ++i) {
                Object key = p.getKeyAtIndex(i);
                Object value = p.getValueAtIndex(i);
                Entry<String, String> entry = new Entry<String, String>(key.toString(), value.toString());
                detailItems.add(entry);
            }
        }

        // I[0x48] = relative attachments
        o = null;
        if(map.containsKey((byte)0x48))
            o = map.get((byte)0x48);

        if(o != null && !(o instanceof BinaryMap.Null)) {
            Log.d("Disease", "o != null");
            BinaryMap p = (BinaryMap)o;
            int entries = p.getEntriesCount();
            Log.d("Disease", "count = " + entries);
            relations = new HashMap<String, ArrayList<Attachment>>();
            for(int i = 0; i < entries; ++i) {
                Object key = p.getKeyAtIndex(i);
                Log.d("key", "" + key);
                Object value = p.getValueAtIndex(i);
                // Only array values are taken. Within each array the Null elements are skipped and
                // the rest are parsed as Attachment, so an array of three with one Null gives a
                // list of two under that key.
                if(value instanceof BinaryArray) {
                    ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                    BinaryArray array = (BinaryArray) value;
                    relations.put(key.toString(), attachments);
                    for(int j = 0; j < array.getCount(); ++j) {
                        o = array.get(j);
                        if(!(o instanceof BinaryMap.Null)) {
                            Attachment a = new Attachment();
                            a.parseBinary((BinaryBase)o);
                            attachments.add(a);
                        }
                    }
                    relations.put(key.toString(), attachments);
                }

            }
        } else
            Log.d("Disease", "o === null");
		
		if(relations != null)
			Log.d("Disease", "relatiosn = " + relations.size());
		else
			Log.d("Disease", "relations == null");
			
		
	}
	
	public HashMap<String, ArrayList<Attachment>> getRelations() {
		return relations;
	}

    public String getName() {
        return toString();
    }
	
	/**
	 * Returns the value's text, or null when the map holds BinaryMap.Null for the key.
	 */
	public String getString(BinaryMap map, Object key) {
		Object o = map.get(key);
		if(!(o instanceof BinaryMap.Null))
			return o.toString();
		return null;
	}
	
	/**
	 * Picks the first non-null of nameFA, nameEN, idiom, shortName and otherName, else the empty
	 * string; the test is for null only, so an empty nameFA still wins over a set nameEN.
	 */
	@Override
	public String toString() {
		if(nameFA != null)
			return nameFA;
		else if(nameEN != null)
			return nameEN;
		else if(idiom != null)
			return idiom;
		else if(shortName != null)
			return shortName;
		else if(otherName != null)
			return otherName;
		return "";
	}
}
