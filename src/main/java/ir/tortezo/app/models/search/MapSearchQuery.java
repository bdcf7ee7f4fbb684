/*
 * Builds a map search request: query text, optional filter flags, coordinates, and the pages and
 * offset paging values. toBinary writes these as a nullable binary array for sending. parseBinary
 * reads back a five-value layout (query, lat, lng, pages, offset) with no flags slot.
 */
package ir.tortezo.app.models.search;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("ManualArrayToCollectionCopy")
public class MapSearchQuery implements BinaryImp, Serializable {

    public String query = null;
    public boolean mayHaveMore = true;
    public int pages = 0;
    public int offset = 0;

    private double lat;
    private double lng;
    private ArrayList<SearchFlag> flags = null;

    public MapSearchQuery () {
    }

    public MapSearchQuery (double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public MapSearchQuery (String query) {
        this.query = query;
    }

    public MapSearchQuery (String query, double lat, double lng) {
        this.query = query;
        this.lat = lat;
        this.lng = lng;
    }

    public MapSearchQuery (String query, double lat, double lng, int pages, int offset) {
        this.query = query;
        this.lat = lat;
        this.lng = lng;
        this.pages = pages;
        this.offset = offset;
    }

    /**
     * Stores the list reference as given and returns this so calls can be chained.
     */
    public MapSearchQuery setFlags (ArrayList<SearchFlag> flags) {
        this.flags = flags;
        return this;
    }

    @Override
    public void parseBinary(BinaryBase base) throws Exception {
        BinaryArray array = base.array();
        this.query      = (String)array.get();
        this.lat        = (double)array.get();
        this.lng       = (double)array.get();
        this.pages      = (int)array.get();
        this.offset     = (int)array.get();
    }

    @Override
    public BinaryBase toBinary() {
        // The array is marked nullable so that null query or flag slots can be written.
        BinaryArray array = new BinaryArray(BinaryArray.newType(BinaryBase.TYPE_AHEAD, BinaryBase.FLAG_NULLABLE));
        array.add(query);

        // A null placeholder keeps lat, lng, pages and offset at the same positions whether or not
        // flags are set.
        if (flags == null) {
            array.add(null);
        } else {
            BinaryMap map = new BinaryMap();
            // Flags that are neither boolean nor array flags are skipped and put nothing in the
            // map.
            for (SearchFlag flag : flags) {

                if (flag instanceof SearchFlag.BooleanSearchFlag) {
                    SearchFlag.BooleanSearchFlag f = (SearchFlag.BooleanSearchFlag)flag;
                    map.put(f.getKey(), f.isSelected());
                } else if (flag instanceof SearchFlag.ArraySearchFlag) {
                    SearchFlag.ArraySearchFlag f = (SearchFlag.ArraySearchFlag)flag;

                    ArrayList<String> selected = f.getSelectedKeys();
                    // With selected keys ["a","b"], a multi-select flag sends the array ["a","b"];
                    // a single-select flag sends only "a", or null when nothing is selected.
                    if (f.isMultiSelect()) {
                        BinaryArray b = new BinaryArray();
                        for (String key : selected) {
                            b.add(key);
                        }

                        map.put(f.getKey(), b);
                    } else {
                        if (selected.size() > 0) {
                            map.put(f.getKey(), selected.get(0));
                        } else {
                            map.put(f.getKey(), null);
                        }
                    }
                }
            }

            array.add(map);
        }

        // The final layout is query, flags or null, lat, lng, pages, offset.
        array.add(lat);
        array.add(lng);
        array.add(pages);
        array.add(offset);

        return array;
    }
}
