/*
 * Search filter options whose binary arrays start with a type byte: 1 for boolean flags and 2 for
 * array flags. parse reads that byte, builds the matching subclass and hands it the same array.
 * The base toBinary writes only the type byte, and each subclass appends its own fields after it.
 * Selection state changes through setSelected and deselectAll, and MapSearchQuery reads it when
 * building a request.
 */
package ir.tortezo.app.models.search;

import android.util.Log;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import java.util.ArrayList;

public abstract class SearchFlag implements BinaryImp {

	public final static int FLAG_TYPE_BOOLEAN 	= 1;
	public final static int FLAG_TYPE_ARRAY 	= 2;
	
	public abstract int getFlagType ();
	
	public final static SearchFlag parse (BinaryBase base) throws Exception {
		
		BinaryArray array = base.array();
		
		// Unknown type bytes leave flag null, and parse returns null for callers to skip.
		byte flagType = (Byte)array.get();
		SearchFlag flag = null;
		if (flagType == FLAG_TYPE_BOOLEAN) {
			flag =  new BooleanSearchFlag();	
		} else if (flagType == FLAG_TYPE_ARRAY) {
			flag =  new ArraySearchFlag();	
		}
		
		if (flag != null) {
			flag.parseBinary(array);
		}
		return flag;
	}
	
	@Override
	public void parseBinary(BinaryBase base) throws Exception {}

	@Override
	public BinaryBase toBinary() {
		// Writing the type byte first gives subclasses an array to append to, matching the layout
		// parse expects.
		BinaryArray array = new BinaryArray();
		array.add((byte)getFlagType());
		return array;
	}

	
	/**
	 * A single on/off option with a key, a display title and a selected state.
	 */
	public static final class BooleanSearchFlag extends SearchFlag {
		private String key;
		private String title;
		private boolean selected 		= false;
		
		public BooleanSearchFlag() {
			
		}
		
		public BooleanSearchFlag(String key, String title) {
			this.key = key;
			this.title = title;
		}
		
		public BooleanSearchFlag(String key, String title, boolean selected) {
			this(key, title);
			this.selected = selected;
		}
		
		public void setSelected (boolean value) {
			selected = value;
		}
		
		@Override
		public String toString() {
			return getTitle();
		}

		public String getTitle() {
			return title;
		}
		
		public String getKey () {
			return key;
		}

		public boolean isSelected() {
			return selected;
		}

		@Override
		public void parseBinary(BinaryBase base) throws Exception {
			BinaryArray array = base.array();
			
			// Starts at index 1 to skip the type byte, then reads title and a selected byte where
			// only 1 means true.
			int i = 1;
			key = (String)array.get(i++);
			title 		= (String)array.get();
			selected   = ((Byte)array.get()) == 1;
		}

		@Override
		public BinaryBase toBinary() {
			
			BinaryArray array = (BinaryArray)super.toBinary();
			
			array.add(key);
			array.add(title);
			// Selection is written as byte 1 or 0, the form parseBinary reads.
			array.add((byte)(selected ? 1 : 0));
			
			return array;
		}
		
		@Override
		public int getFlagType() {
			return SearchFlag.FLAG_TYPE_BOOLEAN;
		}
	}
	

	/**
	 * A named option whose choices are Items keyed by string; multiSelect decides whether
	 * MapSearchQuery sends all selected keys or only the first.
	 */
	public final static class ArraySearchFlag extends SearchFlag {
		
		private String key;
		private String name;
		private boolean multiSelect = false;
		private ArrayList<Item> items = null;
		
		public ArraySearchFlag () {
			
		}
		
		public ArraySearchFlag (String key, String name) {
			this(key, name, false);
		}
		
		public ArraySearchFlag (String key, String name, boolean multiSelect) {
			this.key = key;
			this.name = name;
			this.multiSelect = multiSelect;
		}
		
		/**
		 * A null varargs array leaves items null, while zero arguments give an empty list.
		 */
		public ArraySearchFlag (String key, String name, boolean multiSelect, Item... items) {
			this.key = key;
			this.name = name;
			this.multiSelect = multiSelect;
			
			if (items == null) {
				return;
			}
			
			this.items = new ArrayList<>();
			for (Item i : items) {
				this.items.add(i);
			}
		}
		
		public boolean isMultiSelect () {
			return multiSelect;
		}

		@Override
		public String toString () {
			return toString(Integer.MAX_VALUE);
		}
		
		/**
		 * Returns the name when nothing is selected; otherwise it joins selected titles. For
		 * selected A, B, C and show 1 the result is "A, B, ...", because show + 1 titles appear
		 * before the ellipsis.
		 */
		public String toString (int show) {
			
			// The null check must come first, because getSelectedKeys iterates items.
			if (items == null || getSelectedKeys().size() == 0) {
				return getName();
			}
			
			int i = 0;
			String right = "";
			for (Item item : items) {
				
				if (item.isSelected() == false) {
					continue;
				}
				
				if ((i++) > show) {
					if (right.length() > 0) {
						right += ", ";
					}
					right += "...";
					break;
				}
				
				if (right.length() > 0) {
					right += ", ";
				}
				
				right += item.getTitle();
				
			}
			
			return right;
			
			
		}
		
		public String getName () {
			return this.name;
		}

		public String getKey () {
			return this.key;
		}
		
		public ArrayList<Item> getItems () {
			return items;
		}
		
		
		/**
		 * Keys come back in items order.
		 */
		public ArrayList<String> getSelectedKeys () {
			ArrayList<String> selected = new ArrayList<>();
			for (Item item : items) {
				if (item.isSelected()) {
					selected.add(item.getKey());
				}
			}
			
			return selected;
		}
		
		/**
		 * Returns the first item whose key equals the argument, or null.
		 */
		public Item getItem (String key) {
			for (Item item : items) {
				if (item.getKey().equals(key)) {
					return item;
				}
			}
			
			return null;
		}
		
		public void deselectAll () {
			if (items == null) {
				return;
			}
			
			for (Item item : items) {
				item.setSelected(false);
			}
		}
		
		@Override
		public void parseBinary(BinaryBase base) throws Exception {
			
			BinaryArray array = base.array();
			
			// The layout is the type byte, then the multiSelect byte at index 1, key, name, a map
			// from key to title, and an array of selected keys.
			multiSelect = (Byte)array.get(1) == 1;
			key = (String)array.get();
			name = (String)array.get();
			
			BinaryMap map = (BinaryMap)array.get();
			
			BinaryArray selected = (BinaryArray)array.get();
			
			int count = selected.getCount();
			ArrayList<String> sel = new ArrayList<>();
			for (int i=0; i<count; i++) {
				sel.add((String)selected.get(i));
			}

			this.items = new ArrayList<>();
			
			count = map.getEntriesCount();
			Log.d("ArraySearchFlag", "map.getEntriesCount() = " + count);

			// Items follow the map's entry order. An item is selected when its key appears in the
			// selected array.
			for (int i=0; i<count; i++) {
				String key = (String)map.getKeyAtIndex(i);
				String value = (String)map.getValueAtIndex(i);
				boolean s = sel.contains(key);
				
				Item item = new Item(key, value, s);
				
				this.items.add(item);
			}
			
		}
		
		@Override
		public BinaryBase toBinary() {
			
			BinaryArray array = (BinaryArray)super.toBinary();
			array.add(multiSelect);
			array.add(key);
			array.add(name);
			
			BinaryMap map = new BinaryMap();
			
			BinaryArray selected = new BinaryArray();
			
			// When there are no items, an empty map and an empty selected array are still written,
			// so the positions stay fixed.
			if (items != null && items.size() > 0) {
				for (Item item : items) {
					map.put(item.getKey(), item.getTitle());
					if (item.isSelected()) {
						selected.add(item.getKey());
					}
				}
			}
			
			array.add(map);
			array.add(selected);
			
			return array;
		}
		
		@Override
		public int getFlagType() {
			return SearchFlag.FLAG_TYPE_ARRAY;
		}

		/**
		 * One choice in an ArraySearchFlag, with a key, a title and a selected state.
		 */
		public final static class Item {
			
			private String key;
			private String title;
			private boolean selected 		= false;
			
			public Item () {
				
			}
			
			public Item (String key, String title, boolean selected) {
				
				this.key = key;
				this.title = title;
				this.selected = selected;
				
			}
			
			public void setSelected(boolean value) {
				this.selected = value;
			}
			
			public String getKey () {
				return this.key;
			}
			
			public String getTitle () {
				return this.title;
			}
			
			public boolean isSelected () {
				return this.selected;
			}

			/**
			 * Items are equal by key alone; title and selection are ignored.
			 */
			@Override
			public boolean equals(Object o) {
				
				if ((o == null) || (o instanceof Item == false)) {
					return false;
				}
				
				Item item = (Item)o;
				
				return item.key.equals(this.key);
			}
		}
	}
}
