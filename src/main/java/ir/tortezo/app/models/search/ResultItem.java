/*
 * Base type for search results. The static parse method reads a leading type byte and builds a
 * ViewResultItem or a MapResultItem. The base parseBinary does nothing and toBinary returns null.
 * The two nested classes are filled by callers rather than decoded.
 */
package ir.tortezo.app.models.search;

import android.view.View;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

public class ResultItem implements BinaryImp {

    @Override
    public void parseBinary(BinaryBase base) throws Exception {

    }

    @Override
    public BinaryBase toBinary() {
        return null;
    }

    public final static ResultItem parse (BinaryArray array) throws Exception {

        ResultItem result = null;
        // The value is unboxed from Byte. Any type other than 1 or 2 makes parse return null,
        // which ResultSet skips.
        byte type = (Byte)array.get();
        // 1 = view item, 2 = map item
        if (type == 1) {
            result = new ViewResultItem();
        } else if (type == 2) {
            result = new MapResultItem();
        }

        if (result != null) {
            // The same array is passed on, so the subclass reads the fields that follow the type
            // byte.
            result.parseBinary(array);
        }

        return result;
    }

    /**
     * Returns null for the Null marker and the toString of any other value.
     */
    public final static String readString (BinaryArray array) {
        Object o = array.get();
        if (o instanceof BinaryMap.Null) {
            return null;
        } else {
            return o.toString();
        }
    }

    /**
     * Holds a title and a redirect query set by callers.
     */
    public final static class ContentSearchPerma extends ResultItem {

        public String title = null;
        public SearchQuery redirectQuery = null;

        public void setText (String text) {
            title = text;
        }
    }

    /**
     * Wraps an Android View supplied by a caller.
     */
    public final static class ContentSearchInside extends ResultItem {

        private View view = null;

        public ContentSearchInside () {

        }

        public ContentSearchInside (View v) {
            view = v;
        }

        public void setView (View v) {
            view = v;
        }

        public View getView () {
            return view;
        }
    }

	
}
