/*
 * Represents a map search result with title, description, address, coordinates, relevance and uri.
 * ResultItem.parse creates it when the type byte is 2 and then passes it the same array. Callers
 * can attach any object through the tag. The two static helpers sort a list in place, one by
 * relevance and one by distance from a reference location.
 */
package ir.tortezo.app.models.search;

import android.location.Location;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MapResultItem extends ResultItem {

    private double lat;
    private double lng;
    private String uri;
    private String title;
    private String addr;
    private String description;
    private double relevance;
    private Object tag;

    @Override
    public void parseBinary(BinaryBase base) throws Exception {
        // Title, description, addr and uri may be the Null marker and then stay null. lat, lng and
        // relevance are cast straight to double, so they must be present.
        BinaryArray array = base.array();

        Object o = array.get();
        if ((o instanceof BinaryMap.Null) == false) {
            this.title = o.toString();
        }

        o = array.get();
        if ((o instanceof BinaryMap.Null) == false) {
            this.description = o.toString();
        }

        o = array.get();
        if ((o instanceof BinaryMap.Null) == false) {
            this.addr = o.toString();
        }

        this.lat        = (double)array.get();
        this.lng       = (double)array.get();
        this.relevance  = (double)array.get();

        o = array.get();
        if ((o instanceof BinaryMap.Null) == false) {
            this.uri = o.toString();
        }
    }

    @Override
    public BinaryBase toBinary() {
        return null;
    }

    public String getUri () { return this.uri; }

    public String getTitle () { return this.title; }

    public double getLat () { return this.lat; }

    public double getLong () {return this.lng; }

    public String getDescription() { return this.description; }

    public String getAddress () { return this.addr; }

    public Object getTag () {
        return tag;
    }

    public void setTag (Object tag) {
        this.tag = tag;
    }

    /**
     * Sorts in place by ascending relevance, lowest first, and removes nothing.
     */
    public static final void filterByRelevance (ArrayList<MapResultItem> data) {
        Collections.sort(data, new Comparator<MapResultItem>() {
            @Override
            public int compare(MapResultItem lhs, MapResultItem rhs) {
                return Double.compare(lhs.relevance, rhs.relevance);
            }
        });
    }

    public static final void filterByNearness (final Location refLocation, ArrayList<MapResultItem> data) {
        Collections.sort(data, new Comparator<MapResultItem>() {

            @Override
            public int compare (MapResultItem lhs, MapResultItem rhs) {

                // With no reference location every pair compares equal, and Collections.sort is
                // stable, so the list keeps its order.
                if (refLocation == null) {
                    return 0;
                }

                Location lhsLocation = new Location("");
                lhsLocation.setLatitude(lhs.getLat());
                lhsLocation.setLongitude(lhs.getLong());

                Location rhsLocation = new Location("");
                rhsLocation.setLatitude(rhs.getLat());
                rhsLocation.setLongitude(rhs.getLong());

                // distanceTo returns metres and the cast drops the fraction.
                int leftDist = (int)lhsLocation.distanceTo(refLocation);
                int rightDist = (int)rhsLocation.distanceTo(refLocation);

                // Sorts farthest first. For left 100 and right 300 the result is 200, so lhs is
                // placed after rhs.
                return rightDist - leftDist;

            }
        });
    }
}
