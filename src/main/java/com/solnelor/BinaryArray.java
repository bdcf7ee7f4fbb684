/*
 * Holds an ordered list of typed entries as raw byte arrays in the parallel arrays types and
 * entries, and converts them to and from a flat layout: marker byte, content flags, entry count,
 * array type byte, then the entries. An array has either one fixed element type or the AHEAD type,
 * where each entry is preceded by its own type byte. Parsing, adding, putting and removing all
 * keep contentSize in step with the entries, so toByteArray can allocate its buffer exactly.
 * Inserting add methods open a slot with shiftEntriesFrom and fill it through addSafe, while put
 * methods overwrite in place through addSafe alone. Reads go through get, which advances a cursor.
 */
package com.solnelor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BinaryArray extends BinaryBase {

	/**
	 * Only while this is true does addSafe add the bytes saved by compression to compressed.
	 */
	private boolean benchMark = false;
	/**
	 * Running total of bytes saved by GZIP compression of added entries.
	 */
	protected int compressed = 0;
	/**
	 * Bytes the entries take after the header: per-entry type bytes in an AHEAD array, length
	 * prefixes for types above INT64, and the contents themselves.
	 */
	protected int contentSize = 0;
	/**
	 * Array type byte as stored, flags included; type and typeFlags are both split out of it.
	 */
	protected byte originalType = 0;
	protected byte type = 0;
	protected byte typeFlags = 0;
	/**
	 * Number of filled entries; toByteArray writes it and uses it to choose a one-byte or
	 * four-byte count field.
	 */
	protected int entriesCount = 0;
	/**
	 * Index of the next entry that get() returns.
	 */
	private int currentEntry = 0;

	/**
	 * Per-entry type bytes with their flags, kept the same length as entries by every resize.
	 */
	private byte[] types; // <type>*
	private byte[][] entries; // <contents>*
	
	/**
	 * Read position while parsing; only the byte-array constructor uses it.
	 */
	private ByteBuffer buff;

	/**
	 * Empty array of the given type; later entries must pass checkEntry against it.
	 */
	public BinaryArray(final byte originalType) {
		this.originalType = originalType;
		this.type = getType(this.originalType);
		this.typeFlags = getTypeFlags(this.originalType);
		this.types = new byte[0];
		this.entries = new byte[0][];
	}

	/**
	 * Parses len bytes starting at off; bad arguments throw IllegalArgumentException and layout
	 * errors throw BinaryBadFormatException.
	 */
	public BinaryArray(final byte[] byteArray, final int off, final int len) {
		super();
		if (byteArray == null || byteArray.length == 0)
			throw new IllegalArgumentException(
					"byteArray == null || byteArray.length == 0");
		if (off < 0 || off > byteArray.length || len < 0)
			throw new IllegalArgumentException("off < 0 || off > len || len < 0");
		this.buff = ByteBuffer.wrap(byteArray, off, len);
		if(buff.get() != BINARY_ARRAY)
			throw new BinaryBadFormatException("BinaryArrays should start with 33");
		this.contentFlags = buff.get();
		byte count = buff.get();
		// Counts up to 254 fit in this one byte; the value 255 means the count is a four-byte
		// number starting with this byte, so three more bytes are read.
		if (ByteUtils.toUnsignedInt(count) <= 254) {
			this.entriesCount = ByteUtils.toUnsignedInt(count);
		} else {
			this.entriesCount = ByteUtils.getReverseNumber(new byte[] { count,
					buff.get(), buff.get(), buff.get() });
		}
		this.originalType = buff.get();
		// A count above the number of bytes left is rejected before the arrays are allocated with
		// that size.
		if (this.entriesCount < 0 || this.entriesCount > buff.remaining())
			throw new BinaryBadFormatException("entries count does not match buffer size");
		this.type = getType(this.originalType);
		this.typeFlags = getTypeFlags(this.originalType);
		this.types = new byte[this.entriesCount];
		this.entries = new byte[this.entriesCount][];
		int i = 0;
		// Reads entries until the buffer is drained; finding more entries than the header count is
		// an error.
		while (buff.remaining() > 0) {
			i++;
			if (i - 1 >= this.entriesCount)
				throw new BinaryBadFormatException("parsing entries finished, but buffer remaining"); 
			byte entryType = originalType;
			byte entryBaseType = this.type;
			byte[] entry;
			// In an AHEAD array each entry carries its own type byte, which also counts toward
			// contentSize.
			if(this.type == BInT.AHEAD){
				entryType = buff.get();
				entryBaseType = getType(entryType);
				contentSize++;
			}
			entry = readBulk(getTypeSize(entryBaseType), buff);
			// Mirrors the prefix toByteArray writes: a type above INT64 has a one-byte length, or
			// four bytes once the content exceeds 254 bytes.
			if(entryBaseType > BInT.INT64) if(entry.length > 254) contentSize += 4; else contentSize++;
			contentSize += entry.length;
			types[i - 1] = entryType;
			entries[i - 1] = entry;
		}
	}
	
	/**
	 * No-argument form: AHEAD with no flags, so any supported kind is accepted and tagged with its
	 * own type.
	 */
	public BinaryArray(){
		this(newType(BInT.AHEAD, 0));
	}

	public BinaryArray(final byte[] byteArray){
		this(byteArray, 0, byteArray.length);
	}
	
	public final static BinaryArray parseBinaryArray(final byte[] byteArray) throws Exception{
		return new BinaryArray(byteArray);
	}
	
	public final static BinaryArray parseBinaryArray(final byte[] byteArray, final int off, final int len) throws Exception{
		return new BinaryArray(byteArray, off, len);
	}

	/**
	 * Takes the entry's share back out of contentSize (content, the type byte in an AHEAD array,
	 * the length prefix above INT64) and decrements the count, then shifts later entries down one
	 * and shrinks both arrays.
	 */
	private void removeSafe(final int index) {
		if (index < 0 || index > entriesCount)
			throw new IllegalArgumentException("index < 0 || index > entriesCount");
		if(entries[index] != null){
			//deduct the removed entry's size
			int type = getType(types[index]);
			byte[] contents = entries[index];
			contentSize -= contents.length;
			if(this.type == BInT.AHEAD) contentSize--;
			if(type > BInT.INT64) if(contents.length > 254) contentSize -= 4; else contentSize--;
			entriesCount--;
		}
		//now it's safe to shift
		shiftEntriesFrom(index + 1, -1);
	}
	
	public void remove(final int index){
		removeSafe(index);
	}
	
	/**
	 * Stores entry at index without moving other entries. At index == entriesCount the arrays grow
	 * to hold it; at an occupied index the old entry's size and count are taken back first, so it
	 * is replaced; a null slot, as left by shiftEntriesFrom, is simply filled. Afterwards
	 * contentSize gains the new entry's type byte, prefix and bytes, and entriesCount grows by
	 * one.
	 */
	public void addSafe(final int index, final byte type, byte[] entry) {
		if (index < 0 || index > entriesCount)
			throw new IllegalArgumentException("index < 0 || index > entriesCount");
		// 1. we are planning to add at index 'index'
		if (index == entriesCount)
			ensureEntriesSize(index);
			// 2. check if there would be an entry overwrite
		else if (entries[index] != null) {
			// 2.1 deduct type and entry of overwritten
			int _type = getType(types[index]);
			byte[] contents = entries[index];
			contentSize -= contents.length;
			if (this.type == BInT.AHEAD) contentSize--;
			if (_type > BInT.INT64) if (contents.length > 254) contentSize -= 4; else contentSize--;
			entriesCount--;
		}
		// 3. and then safely add
		if(this.type == BInT.AHEAD) contentSize++; 
		// FLAG_GZIP on a type above INT64 stores the entry compressed. The compressed bytes are what
		// get counted and stored.
		if(getType(type) > BInT.INT64 && hasTypeFlag(type, FLAG_GZIP)){
			// Uncompressed length, kept to measure the saving.
			int n = entry.length;
			try {
				entry = ByteUtils.compress(entry);
			} catch (Exception e) {
				e.printStackTrace();
				throw new BinaryBadFormatException("cannot compress mother fucker key");
			}
			if(benchMark) compressed += (n - entry.length);
		}
		// Example: a 300-byte entry above INT64 in an AHEAD array adds 1 type byte + 4 prefix
		// bytes + 300 = 305 to contentSize.
		if(getType(type) > BInT.INT64) if(entry.length > 254) contentSize += 4; else contentSize++;
		contentSize += entry.length;
		types[index] = type;
		entries[index] = entry;
		entriesCount++;
	}
	
	/**
	 * Grows both arrays to index + 1 slots by copying the first index elements, so it expects
	 * arrays of exactly index elements; it does nothing when they already have index + 1.
	 */
	protected void ensureEntriesSize(int index){
		//index +1 is the lowest array size can allocate entry 'index'
		index++;
		if(entries.length == index) return;
		byte[][] array = new byte[index][];
		if(array.length > 0)
			System.arraycopy(entries, 0, array, 0, array.length - 1);
		entries = array;
		byte[] typesArray = new byte[index];
		if(typesArray.length > 0)
			System.arraycopy(types, 0, typesArray, 0, typesArray.length - 1);
		types = typesArray;
	}
	
	//increase: +n
	//decrease: -n
	protected void shiftEntriesFrom(final int minIndex, final int by){
		// Rebuilds both arrays with length + by: slots before the shift point are copied as they
		// are, and from there each slot a takes old element a - by. With [A,B,C,D], minIndex 2 and
		// by 1 give [A,B,null,C,D], leaving slot 2 open for addSafe; minIndex 3 and by -1 give
		// [A,B,D], dropping C.
		if(by == 0) return;
		final int newLen = entries.length + by;
		if(minIndex < 0) throw new IllegalArgumentException("index < 0");
		byte[][] array = new byte[newLen][];
		byte[] typesArray = new byte[newLen];
		boolean first = false;
		boolean shift = false;
		for(int a = 0;a < array.length;a++){
			// a removal (by < 0) starts writing at minIndex + by, so it jumps there
			if(first || a == minIndex + Math.min(by, 0)){
				final int index = a - by;
				// The first hit only moves the loop back to the start of the shifted range;
				// copying begins on the next pass.
				if(!shift){
					first = true;
					shift = true;
					a = minIndex - 1 + by; //after the increment, continues at minIndex + by
				} else if(a >= 0){
					array[a] = entries[index];
					typesArray[a] = types[index];
				}
				continue;
			}
			if(a < entries.length){
				array[a] = entries[a];
				typesArray[a] = types[a];
			}
		}
		entries = array;
		types = typesArray;
	}
	
	/**
	 * Returns the entry under the cursor and advances it, so repeated calls walk the array in
	 * order.
	 */
	public Object get(){
		if(DEBUG) System.out.println("get at entry " + currentEntry); 
		Object object = getAtIndex(currentEntry);
		currentEntry++;
		return object;
	}
	
	/**
	 * Reads index and moves the cursor just past it, so a following get() returns entry index + 1.
	 */
	public Object get(final int index){
		if(index < 0 || index > entries.length)
			throw new IllegalArgumentException("index < 0 || index > 0");
		Object object = getAtIndex(index);
		currentEntry = index + 1;
		return object;
	}
	
	/**
	 * Decoding from the stored bytes and type byte is left to convertByType.
	 */
	private Object getAtIndex(final int index){
		if(index < 0 || index > entries.length)
			throw new IllegalArgumentException("index < 0 || index > 0");
		byte _type = types[index];
		byte[] bytes = entries[index];
		return convertByType(index, _type, bytes);
	}
	
	public int getCurrentEntry() {
		return currentEntry;
	}
	
	/**
	 * Repositions the cursor used by get(); the value is not checked here.
	 */
	public void setCurrentEntry(int currentEntry) {
		this.currentEntry = currentEntry;
	}
	
	public void addChar(final char entry) {
		addChar(entriesCount, entry);
	}
	
	public void addChar(final int index, final char entry) {
		if(DEBUG) System.out.println("inserting char at index " + index); 
		checkEntry(entry);
		// Opens an empty slot at index so that addSafe fills it and later entries move up one; a
		// char is stored as an INT16 entry carrying the array's flags.
		shiftEntriesFrom(index, 1);
		addSafe(index, newType(BInT.INT16, typeFlags), ByteUtils.charToByteArray(entry));
	}
	
	/**
	 * Unlike addChar, nothing is shifted: an existing entry at index is replaced.
	 */
	public void putChar(final int index, final char entry) {
		if(DEBUG) System.out.println("putting char at index " + index); 
		checkEntry(entry);
		addSafe(index, newType(BInT.INT16, typeFlags), ByteUtils.charToByteArray(entry));
	}

	public void addByte(final byte entry) {
		addByte(entriesCount, entry);
	}
	
	public void addByte(final int index, final byte entry) {
		if(DEBUG) System.out.println("inserting byte at index " + index); 
		checkEntry(entry);
		shiftEntriesFrom(index, 1);
		addSafe(index, newType(BInT.INT8, typeFlags), ByteUtils.byteToByteArray(entry));
	}
	
	public void putByte(final int index, final byte entry) {
		if(DEBUG) System.out.println("putting byte at index " + index); 
		checkEntry(entry);
		addSafe(index, newType(BInT.INT8, typeFlags), ByteUtils.byteToByteArray(entry));
	}

	public void addBoolean(final boolean entry) {
		addBoolean(entriesCount, entry);
	}
	
	public void addBoolean(final int index, final boolean entry) {
		if(DEBUG) System.out.println("inserting boolean at index " + index); 
		checkEntry(entry);
		shiftEntriesFrom(index, 1);
		// Booleans share the INT8 type with bytes.
		addSafe(index, newType(BInT.INT8, typeFlags), ByteUtils.booleanToByteArray(entry));
	}
	
	public void putBoolean(final int index, final boolean entry) {
		if(DEBUG) System.out.println("putting boolean at index " + index); 
		checkEntry(entry);
		addSafe(index, newType(BInT.INT8, typeFlags), ByteUtils.booleanToByteArray(entry));
	}

	public void addShort(final short entry) {
		addShort(entriesCount, entry);
	}
	
	public void addShort(final int index, final short entry) {
		if(DEBUG) System.out.println("inserting short at index " + index); 
		checkEntry(entry);
		shiftEntriesFrom(index, 1);
		addSafe(index, newType(BInT.INT16, typeFlags), ByteUtils.shortToByteArray(entry));
	}
	
	public void putShort(final int index, final short entry) {
		if(DEBUG) System.out.println("putting short at index " + index); 
		checkEntry(entry);
		addSafe(index, newType(BInT.INT16, typeFlags), ByteUtils.shortToByteArray(entry));
	}

	public void addFloat(final float entry) {
		addFloat(entriesCount, entry);
	}
	
	public void addFloat(final int index, final float entry) {
		if(DEBUG) System.out.println("inserting float at index " + index); 
		checkEntry(entry);
		shiftEntriesFrom(index, 1);
		// PRECISION marks this INT32 entry as a float rather than an int; the same flag on INT64
		// marks a double.
		addSafe(index, newType(BInT.INT32, typeFlags | BInT.PRECISION), ByteUtils.floatToByteArray(entry));
	}
	
	public void putFloat(final int index, final float entry) {
		if(DEBUG) System.out.println("putting float at index " + index); 
		checkEntry(entry);
		addSafe(index, newType(BInT.INT32, typeFlags | BInT.PRECISION), ByteUtils.floatToByteArray(entry));
	}

	public void addInt(final int entry) {
		addInt(entriesCount, entry);
	}
	
	public void addInt(final int index, final int entry) {
		if(DEBUG) System.out.println("inserting integer at index " + index); 
		checkEntry(entry);
		shiftEntriesFrom(index, 1);
		addSafe(index, newType(BInT.INT32, typeFlags), ByteUtils.intToByteArray(entry));
	}
	
	public void putInt(final int index, final int entry) {
		if(DEBUG) System.out.println("putting integer at index " + index); 
		checkEntry(entry);
		addSafe(index, newType(BInT.INT32, typeFlags), ByteUtils.intToByteArray(entry));
	}

	public void addLong(final long entry) {
		addLong(entriesCount, entry);
	}
	
	public void addLong(final int index, final long entry) {
		if(DEBUG) System.out.println("inserting long at index " + index); 
		checkEntry(entry);
		shiftEntriesFrom(index, 1);
		addSafe(index, newType(BInT.INT64, typeFlags), ByteUtils.longToByteArray(entry));
	}
	
	public void putLong(final int index, final long entry) {
		if(DEBUG) System.out.println("putting long at index " + index); 
		checkEntry(entry);
		addSafe(index, newType(BInT.INT64, typeFlags), ByteUtils.longToByteArray(entry));
	}

	public void addDouble(final double entry) {
		addDouble(entriesCount, entry);
	}
	
	public void addDouble(final int index, final double entry) {
		if(DEBUG) System.out.println("inserting double at index " + index); 
		checkEntry(entry);
		shiftEntriesFrom(index, 1);
		addSafe(index, newType(BInT.INT64, typeFlags | BInT.PRECISION), ByteUtils.doubleToByteArray(entry));
	}
	
	public void putDouble(final int index, final double entry) {
		if(DEBUG) System.out.println("putting double at index " + index); 
		checkEntry(entry);
		addSafe(index, newType(BInT.INT64, typeFlags | BInT.PRECISION), ByteUtils.doubleToByteArray(entry));
	}
	
	public void addBlob(final byte[] entry) {
		addBlob(entriesCount, entry);
	}
	
	public void addBlob(final int index, final byte[] entry) {
		if(DEBUG) System.out.println("inserting blob at index " + index); 
		checkEntry(entry);
		shiftEntriesFrom(index, 1);
		// Passed to addSafe as given; there it may be replaced by a compressed copy.
		addSafe(index, newType(BInT.BLOB, typeFlags), entry);
	}
	
	public void putBlob(final int index, final byte[] entry) {
		if(DEBUG) System.out.println("putting blob at index " + index); 
		checkEntry(entry);
		addSafe(index, newType(BInT.BLOB, typeFlags), entry);
	}
	
	public void addBinaryObject(final BinaryMap entry) {
		addBinaryObject(entriesCount, entry);
	}
	
	public void addBinaryObject(final int index, final BinaryMap entry) {
		if(DEBUG) System.out.println("inserting binary object at index " + index); 
		checkEntry(entry);
		shiftEntriesFrom(index, 1);
		// A nested map is stored as its serialized bytes.
		addSafe(index, newType(BInT.BINARY_OBJECT, typeFlags), entry.toByteArray());
	}
	
	public void putBinaryObject(final int index, final BinaryMap entry) {
		if(DEBUG) System.out.println("putting binary object at index " + index); 
		checkEntry(entry);
		addSafe(index, newType(BInT.BINARY_OBJECT, typeFlags), entry.toByteArray());
	}
	
	public void addBinaryArray(final BinaryArray entry) {
		addBinaryArray(entriesCount, entry);
	}
	
	public void addBinaryArray(final int index, final BinaryArray entry) {
		if(DEBUG) System.out.println("inserting binary array at index " + index); 
		checkEntry(entry);
		shiftEntriesFrom(index, 1);
		// A nested array is stored as its own toByteArray output.
		addSafe(index, newType(TYPE_BINARY_ARRAY, typeFlags), entry.toByteArray());
	}
	
	public void putBinaryArray(final int index, final BinaryArray entry) {
		if(DEBUG) System.out.println("putting binary array at index " + index); 
		checkEntry(entry);
		addSafe(index, newType(TYPE_BINARY_ARRAY, typeFlags), entry.toByteArray());
	}
	
	public void addString(final String entry) {
		addString(entriesCount, entry);
	}
	
	public void addString(final int index, final String entry) {
		if(DEBUG) System.out.println("inserting string at index " + index); 
		checkEntry(entry);
		shiftEntriesFrom(index, 1);
		addSafe(index, newType(BInT.STRING, typeFlags), ByteUtils.stringToByteArray(entry));
	}
	
	public void putString(final int index, final String entry) {
		if(DEBUG) System.out.println("putting string at index " + index); 
		checkEntry(entry);
		addSafe(index, newType(BInT.STRING, typeFlags), ByteUtils.stringToByteArray(entry));
	}

	public void addNull() {
		addNull(entriesCount);
	}
	
	public void addNull(final int index){
		if(DEBUG) System.out.println("inserting null at index " + index); 
		checkEntry(BinaryMap.nullObject);
		shiftEntriesFrom(index, 1);
		// A null entry takes one zero byte of content.
		addSafe(index, newType(BInT.NULL, typeFlags), new byte[] { (byte) 0 });
	}
	
	public void putNull(final int index){
		if(DEBUG) System.out.println("putting null at index " + index); 
		checkEntry(BinaryMap.nullObject);
		addSafe(index,newType(BInT.NULL, typeFlags), new byte[] { (byte) 0 });
	}

	/**
	 * Throws unless value fits the array's type. An AHEAD array accepts every supported kind.
	 * null passes the first check only when the array type has FLAG_NULLABLE.
	 */
	public void checkEntry(final Object value) {
		final byte originalType = this.originalType;
		final int type = getType(originalType);
		if (!hasTypeFlag(originalType, FLAG_NULLABLE) && value == null)
			throw new TypeNotValidException("value cannot be null due to entry type");
		// An AHEAD array accepts every kind; otherwise the base type must match the kind's storage
		// type: char and short INT16, byte and boolean INT8, int and float INT32, long and double
		// INT64.
		if (value instanceof Character) {
			if (type != BInT.INT16 && type != BInT.AHEAD)
				throw new TypeNotValidException("type != INT16 || type != AHEAD");
		} else if (value instanceof Byte) {
			if (type != BInT.INT8 && type != BInT.AHEAD)
				throw new TypeNotValidException("type != INT8 || type != AHEAD");
		} else if (value instanceof Boolean) {
			if (type != BInT.INT8 && type != BInT.AHEAD)
				throw new TypeNotValidException("type != INT8 || type != AHEAD");
		} else if (value instanceof Short) {
			if (type != BInT.INT16 && type != BInT.AHEAD)
				throw new TypeNotValidException("type != INT16 || type != AHEAD");
		} else if (value instanceof Float) {
			if (type != BInT.INT32 && type != BInT.AHEAD)
				throw new TypeNotValidException("type != INT32 || type != AHEAD");
		} else if (value instanceof Integer) {
			if (type != BInT.INT32 && type != BInT.AHEAD)
				throw new TypeNotValidException("type != INT32 || type != AHEAD");
		} else if (value instanceof Long) {
			if (type != BInT.INT64 && type != BInT.AHEAD)
				throw new TypeNotValidException("type != INT64 || type != AHEAD");
		} else if (value instanceof Double) {
			if (type != BInT.INT64 && type != BInT.AHEAD)
				throw new TypeNotValidException("type != INT64 || type != AHEAD");
		} else if (value instanceof byte[]) {
			if (type != BInT.BLOB && type != BInT.AHEAD)
				throw new TypeNotValidException("type != BLOB || type != AHEAD");
		} else if (value instanceof BinaryMap) {
			if (type != BInT.BINARY_OBJECT && type != BInT.AHEAD)
				throw new TypeNotValidException("type != BINARY_OBJECT || type != AHEAD");
		} else if (value instanceof BinaryArray) {
			if (type != TYPE_BINARY_ARRAY && type != BInT.AHEAD)
				throw new TypeNotValidException("type != BINARY_ARRAY || type != AHEAD");
		} else if (value instanceof String) {
			if (type != BInT.STRING && type != BInT.AHEAD)
				throw new TypeNotValidException("type != STRING || type != AHEAD");
		} else if(value instanceof BinaryMap.Null){
			if (type != BInT.NULL && type != BInT.AHEAD)
				throw new TypeNotValidException("type != NULL || type != AHEAD");
		}
		else
			throw new TypeNotValidException(value.getClass().toString() + " type not supported for entry");
	}

	public BinaryArray add(final Object value){
		return add(entriesCount, value);
	}
	
	/**
	 * Dispatches on the runtime class to the matching add method; null becomes BinaryMap.Null so
	 * it is stored as a NULL entry. Returns this for chaining.
	 */
	public BinaryArray add(final int index, final Object value) {
		if(DEBUG) System.out.println("inserting kharly");
		Object value1 = value;
		if(value1 == null) value1 = new BinaryMap.Null();
		if (value1 instanceof Character)
			addChar(index, ((Character) value1).charValue());
		else if (value1 instanceof Byte)
			addByte(index, ((Byte) value1).byteValue());
		else if (value1 instanceof Boolean)
			addBoolean(index, ((Boolean) value1).booleanValue());
		else if (value1 instanceof Short)
			addShort(index, ((Short) value1).shortValue());
		else if (value1 instanceof Float)
			addFloat(index, ((Float) value1).floatValue());
		else if (value1 instanceof Integer)
			addInt(index, ((Integer) value1).intValue());
		else if (value1 instanceof Long)
			addLong(index, ((Long) value1).longValue());
		else if (value1 instanceof Double)
			addDouble(index, ((Double) value1).doubleValue());
		else if (value1 instanceof byte[])
			addBlob(index, (byte[]) value1);
		else if (value1 instanceof BinaryMap)
			addBinaryObject(index, (BinaryMap) value1);
		else if (value1 instanceof BinaryArray)
			addBinaryArray(index, (BinaryArray) value1);
		else if (value1 instanceof String)
			addString(index, (String) value1);
		else if(value1 instanceof BinaryMap.Null)
			addNull(index);
		else
			throw new TypeNotValidException(value1.getClass().toString()
					+ " type not supported");
		return this;
	}

	@Override
	public byte[] toByteArray() {
		boolean ahead = (this.type == BInT.AHEAD);
		
		//calculate size
		final int finalSize = (entriesCount > 254 ? 7 : 4) + contentSize;
		
		ByteBuffer buff = ByteBuffer.allocate(finalSize);
		
		buff.put((byte) BINARY_ARRAY);
		buff.put(contentFlags);
		buff.put(ByteUtils.generateReverseNumber(entriesCount));
		buff.put(originalType);
		int i = 0;
		// Walks every slot, so it relies on entries holding exactly entriesCount filled slots.
		for(byte[] arr : entries){
			byte _type = types[i++];
			
			byte t = this.type;
			// AHEAD arrays write each entry's type byte and take the base type from it; fixed-type
			// arrays use the array's own type for every entry.
			if(ahead){
				buff.put(_type);
				t = getType(_type);
			} 
			// Types above INT64 are variable in length and get a length prefix, matching what the
			// parser reads.
			if(t > BInT.INT64){
				buff.put(ByteUtils.generateReverseNumber(arr.length));
			}
			buff.put(arr);
		}
		
		// The buffer was sized exactly, so its backing array is the whole result.
		return buff.array();
	}
	
	public int getCount(){
		return entriesCount;
	}
	
	public final void saveToFile(final String path) throws IOException {
        saveToFile(new File(path));
    }
	
	/**
	 * Writes the full serialized form, replacing any earlier file contents.
	 */
	public final void saveToFile(final File file) throws IOException{
		FileOutputStream fOut = new FileOutputStream(file);
		fOut.write(toByteArray());
		fOut.close();
	}
	
	public static final BinaryArray parseFile(final String path) throws Exception {
        return parseFile(new File(path));
	}
	
	/**
	 * Reads the whole file and parses it from offset 0.
	 */
	public static final BinaryArray parseFile(final File file) throws Exception {
		return parseBinaryArray(ByteUtils.loadFileContents(file));
	}

	public byte getOriginalType() {
		return originalType;
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Type byte of one entry with its flags; getTypeAt strips them down to the base type.
	 */
	public byte getOriginalTypeAt(final int index){
		return types[index];
	}
	
	public int getTypeAt(final int index){
		return getType(types[index]);
	}
}
