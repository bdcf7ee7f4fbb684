/*
 * Decodes a search response into page, offset, context, an optional list of filter flags and a
 * list of ResultSet groups. Flags go through SearchFlag.parse and each result group through
 * ResultSet.parseBinary. resultSize and isEmpty are read-only queries over results, and toBinary
 * returns null.
 */
package ir.tortezo.app.models.search;

import android.util.Log;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class ResultBundle implements BinaryImp {

    public int page = 0;
    public int offset = 0;
    public String context = null;
    public ArrayList<SearchFlag> flags = null;
    public ArrayList<ResultSet> results = null;

    public int resultSize () {
        return results == null ? 0 : results.size();
    }

    public ArrayList<SearchFlag> getFlags () {
        return flags;
    }

    /**
     * Returns true when results is null, empty, or every set has null or no items. It prints each
     * set's item count to standard output as it goes.
     */
    public boolean isEmpty () {
        if (results != null) {
            for (ResultSet result : results) {
                System.out.println("result.items.size = " + (result.items == null ? 0 : result.items.size()));
                if (result.items != null && result.items.size() > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public String getContext () {
        return context;
    }

    @Override
    public void parseBinary(BinaryBase base) throws Exception {

        BinaryArray array = base.array();

        // page and offset are the first two positions, followed by context at 2, flags at 3 and
        // results at 4.
        page     = (int)array.get();
        offset   = (int)array.get();

        Object o = array.get();
        // Context stays null when its slot is null or the Null marker.
        if ((o != null & (o instanceof BinaryMap.Null == false))) {
            this.context = o.toString();
        }

        o = array.get();
        if (o != null && o instanceof BinaryMap.Null == false) {

            BinaryArray flagsArray = (BinaryArray)o;


            int count = flagsArray.getCount();

            flags = new ArrayList<>();

            SearchFlag flag;
            int j = 0;
            // Unknown flag types come back null and are dropped, so flags can hold fewer entries
            // than count.
            for (; j < count; j++) {
                flag = SearchFlag.parse((BinaryBase)flagsArray.get(j));

                if (flag == null) {
                    continue;
                }

                flags.add(flag);
            }
        }

        // Results are read by the explicit index 4 rather than by the next position.
        o = array.get(4);
        if (o != null && o instanceof BinaryMap.Null == false) {

            Log.d("ResultBundle", "_result is array");
            results = new ArrayList<>();
            BinaryArray _result = (BinaryArray)o;

            int count = _result.getCount();

            int j = 0;
            for (; j<count; j++) {
                ResultSet rs = new ResultSet();
                rs.parseBinary((BinaryBase)_result.get(j));
                results.add(rs);
            }

        }

        Log.d("contentSearchBundle.array.size()", array.getCount()+"");

    }

    @Override
    public BinaryBase toBinary () {
        return null;
    }
}
