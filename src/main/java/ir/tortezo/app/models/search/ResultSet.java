/*
 * Decodes one group of results in a ResultBundle: context, a type string, the list of items, and
 * an optional redirect query, read in that order. Each item goes through ResultItem.parse.
 * toBinary returns null.
 */
package ir.tortezo.app.models.search;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import java.util.ArrayList;

public class ResultSet implements BinaryImp {

	public String context = null;
	public String typeString = null;
	public ArrayList<ResultItem> items = null;
    public SearchQuery redirectQuery = null;

	@Override
	public void parseBinary(BinaryBase base) throws Exception {
		
		BinaryArray array = base.array();
		
		Object o = array.get();
		if (o == null || o instanceof BinaryMap.Null) {
		} else {
			context = o.toString();
		}

		o = array.get();
		if (o == null || o instanceof BinaryMap.Null) {
			
		} else {
			// Concatenating with "" turns any non-null value into its string form.
			typeString = "" + o;
		}

		o = array.get();
		if (o == null || o instanceof BinaryMap.Null) {
			
		} else {
			
			this.items = new ArrayList<>();
			
			BinaryArray _items = (BinaryArray)o;
			
			int count = _items.getCount();
			for (int i=0; i<count; i++) {
				o = _items.get(i);
				
				// Null-marker entries and items of unknown type are skipped, so items can be
				// shorter than count.
				if (o instanceof BinaryMap.Null) {
					continue;
				}

				ResultItem item = ResultItem.parse((BinaryArray)o);
				if (item == null) {
					continue;
				}

				this.items.add(item);
			}
		}

        o = array.get();
        if (o == null || o instanceof BinaryMap.Null) {

        } else {
            // A present slot is decoded into a new SearchQuery.
            redirectQuery = new SearchQuery();
            redirectQuery.parseBinary((BinaryBase) o);
        }
	}

	@Override
	public BinaryBase toBinary() {
		return null;
	}

}
