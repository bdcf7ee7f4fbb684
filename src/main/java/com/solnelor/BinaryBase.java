/*
 * Shared base for the binary map and array containers: it defines the one-byte value header, whose
 * high four bits hold a type code and low four bits hold flags, and the helpers that pack and
 * unpack it. Readers take a value's raw bytes from a ByteBuffer with readBulk, sized either by the
 * fixed width in TYPE_SIZED or by a length prefix. convertByType then turns those bytes into a
 * Java object and calls the BinaryMap or BinaryArray parser for nested containers. parse picks the
 * container parser from the first byte, and dump prints a parsed tree with tab indentation.
 */
package com.solnelor;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Base class for BinaryMap and BinaryArray
 * 
 *
 */
public class BinaryBase {

	/**
	 * Upper bound of 10 * 1024 * 1024 = 10485760 bytes that ByteUtils.decompress enforces on
	 * gunzipped output.
	 */
	public static final int MAX_CONTENT_SIZE = 1024 * 1024 * 10;

	/**
	 * Type of keyword "null"
	 */
	public static final int TYPE_NULL = 0;
	/**
	 * Type of byte
	 */
	public static final int TYPE_INT8 = 1;
	/**
	 * Type of short
	 */
	public static final int TYPE_INT16 = 2;
	/**
	 * Type of 32bit int/float
	 */
	public static final int TYPE_INT32 = 3;
	/**
	 * Type of 64bit long/double
	 */
	public static final int TYPE_INT64 = 4;
	/**
	 * Type of String
	 */
	public static final int TYPE_STRING = 5;
	/**
	 * Type for unknown BLOB
	 */
	public static final int TYPE_BLOB = 6;
	/**
	 * BJSON
	 */
	public static final int TYPE_BINARY_MAP = 7;
	/**
	 * JSON Array
	 */
	public static final int TYPE_BINARY_ARRAY = 8;

	public static final int TYPE_AHEAD = 9;
	/*
	 * Mask for the type flags
	 */
	public static final int TYPE_FLAGS_MASK = 0xf;

	/*
	 * Number is stored as float/double rather than int/long
	 */
	public static final int FLAG_PRECISION = 0x2;

	/**
	 * Map, array, string and blob payloads carrying this flag are gunzipped in convertByType before
	 * they are decoded.
	 */
	public static final int FLAG_GZIP = 0x1;

	public static final int FLAG_NULLABLE = 0x4;

	public static final int FLAG_SIGNED = 0x8;

	/**
	 * Leading byte values that parse uses to choose between the array and map parsers.
	 */
	public final static int BINARY_MAP = 45;
	public final static int BINARY_ARRAY = 33;

	/*
	 * Debug for development
	 */
	public static boolean DEBUG;

	/**
	 * Flags for payload
	 */
	protected byte contentFlags = 0;

	/**
	 * Payload width in bytes for each type code, indexed by the code; -1 marks types whose payload
	 * is preceded by a length and read by the prefixed path of readBulk.
	 */
	public final static int TYPE_SIZED[] = new int[10];
	static {
		TYPE_SIZED[TYPE_NULL] = 1;
		TYPE_SIZED[TYPE_INT8] = 1;
		TYPE_SIZED[TYPE_INT16] = 2;
		TYPE_SIZED[TYPE_INT32] = 4;
		TYPE_SIZED[TYPE_INT64] = 8;
		TYPE_SIZED[TYPE_STRING] = -1;
		TYPE_SIZED[TYPE_BLOB] = -1;
		TYPE_SIZED[TYPE_BINARY_MAP] = -1;
		TYPE_SIZED[TYPE_BINARY_ARRAY] = -1;
		TYPE_SIZED[TYPE_AHEAD] = -1;
	}

	/**
	 * Plain array lookup, so a code outside 0 to 9 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int getTypeSize(final int type) {
		return TYPE_SIZED[type];
	}

	public static final byte newType(final int type) {
		return newType(type, 0);
	}

	static final byte[] readBulk(final int size, final ByteBuffer buffer) {
		// dual size mode
		byte[] bulk;
		// A size of -1 means a length prefix comes first: a first byte below 255 is the length
		// itself, while a first byte of 255 is followed by three more, and getReverseNumber keeps
		// the low 24 bits of the four, so FF 00 01 2C gives 300.
		if (size == -1) {
			byte tSize = buffer.get();
			// dual size
			if (ByteUtils.toUnsignedInt(tSize) > 254) {
				byte[] lenbuf = new byte[4];
				lenbuf[0] = tSize;
				lenbuf[1] = buffer.get();
				lenbuf[2] = buffer.get();
				lenbuf[3] = buffer.get();
				bulk = allocateBulk(ByteUtils.getReverseNumber(lenbuf), buffer);

			} else {
				byte[] lenbuf = new byte[1];
				lenbuf[0] = tSize;
				bulk = allocateBulk(ByteUtils.getReverseNumber(lenbuf), buffer);
			}
			buffer.get(bulk);
		} else {
			// Fixed-width path; ByteBuffer.get throws BufferUnderflowException when fewer bytes
			// than size remain.
			bulk = new byte[size];
			if (size == 1) {
				bulk[0] = buffer.get();
			} else {
				buffer.get(bulk);
			}
		}
		return bulk;
	}

	/**
	 * Checks the decoded length against the bytes left before allocating, so a corrupt prefix
	 * fails with BufferUnderflowException instead of creating an array larger than the input.
	 */
	private static byte[] allocateBulk(final int length, final ByteBuffer buffer) {
		if (length < 0 || length > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		return new byte[length];
	}

	/**
	 * Decodes one payload by the type in the high nibble of contentFlags rather than by the type
	 * argument. Numbers are big-endian, and INT8 takes the last byte. Decompression and parse
	 * failures surface as IllegalStateException. A code with no case, such as TYPE_AHEAD, returns
	 * null.
	 */
	static final Object convertByType(final int type, final byte contentFlags,
			final byte[] buffer) {
		switch (getType(contentFlags)) {
		case TYPE_NULL:
			return new BinaryMap.Null();
		case TYPE_INT8:
			return new Byte(ByteUtils.getByte(buffer));
		case TYPE_INT16:
			return new Short(ByteUtils.getShort(buffer));
		case TYPE_INT32:
			// Example: a header of 0x32 is type 3 with FLAG_PRECISION set and gives a Float, while
			// 0x30 gives an Integer.
			if (BinaryBase.hasTypeFlag(contentFlags,
					BinaryBase.FLAG_PRECISION)) {
				return new Float(ByteUtils.getFloat(buffer));
			} else {
				return new Integer(ByteUtils.getInt(buffer));
			}
		case TYPE_INT64:
			if (BinaryBase.hasTypeFlag(contentFlags,
					BinaryBase.FLAG_PRECISION)) {
				return new Double(ByteUtils.getDouble(buffer));
			} else {
				return new Long(ByteUtils.getLong(buffer));
			}
		case TYPE_BINARY_MAP:
			byte mapPayload[];
			if (BinaryBase.hasTypeFlag(contentFlags, BinaryBase.FLAG_GZIP)) {
				try {
					mapPayload = ByteUtils.decompress(buffer);
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new IllegalStateException(
							"cannot decompress mother fucker byte array");
				}
			} else {
				mapPayload = buffer;
			}

			try {
				return BinaryMap.parseBinaryMap(mapPayload);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException(
						"cannot parse mother fucker Binary Object");
			}
		case TYPE_BINARY_ARRAY:
			byte arrayPayload[];
			if (BinaryBase.hasTypeFlag(contentFlags, BinaryBase.FLAG_GZIP)) {
				try {
					arrayPayload = ByteUtils.decompress(buffer);
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new IllegalStateException(
							"cannot decompress mother fucker byte array");
				}
			} else {
				arrayPayload = buffer;
			}

			try {
				return BinaryArray.parseBinaryArray(arrayPayload);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException(
						"cannot parse mother fucker BinaryArray");
			}
		case TYPE_STRING:
			byte stringPayload[];
			if (hasTypeFlag(contentFlags, FLAG_GZIP)) {
				try {
					stringPayload = ByteUtils.decompress(buffer);
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new IllegalStateException(
							"cannot decompress mother fucker byte array");
				}
			} else {
				stringPayload = buffer;
			}

			String string;
			try {
				// Bytes are decoded as UTF-8, the same charset ByteUtils.stringToByteArray uses to
				// encode.
				string = new String(stringPayload, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException(
						"cannot wrap byte array into string");
			}
			return string;
		case TYPE_BLOB:
			// The given array itself is returned, not a copy, unless it is gunzipped.
			if (hasTypeFlag(contentFlags, FLAG_GZIP)) {
				try {
					return ByteUtils.decompress(buffer);
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new IllegalStateException(
							"cannot decompress mother fucker byte array");
				}
			}
			return buffer;
		}
		return null;
	}

	public void setContentFlags(final int contentFlags) {
		// Only the low 8 bits are kept, so 0x132 is stored as 0x32.
		this.contentFlags = (byte) contentFlags;
	}

	public void setContentFlags(final byte contentFlags) {
		this.contentFlags = contentFlags;
	}

	public byte getContentFlags() {
		return this.contentFlags;
	}

	public boolean isArray() {
		return this instanceof BinaryArray;
	}

	public boolean isMap() {
		return this instanceof BinaryMap;
	}

	/**
	 * Casts without checking, so calling this on a BinaryArray throws ClassCastException; isMap
	 * tells which case applies.
	 */
	public BinaryMap map() {
		return (BinaryMap) this;
	}

	public BinaryArray array() {
		return (BinaryArray) this;
	}

	/**
	 * Parse binary basic on header
	 * 
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public final static BinaryBase parse(final byte[] in) throws Exception {
		return parse(in, 0, in.length);
	}

	/**
	 * Parse binary basic on header
	 * 
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public final static BinaryBase parse(final byte[] in, final int start,
			final int size) throws Exception {
		BinaryBase output = null;
		// Dispatches on the first byte alone, then hands the whole range given by in, start and
		// size to the chosen parser.
		switch (in[start]) {
		case BINARY_ARRAY:
			output = BinaryArray.parseBinaryArray(in, start, size);
			break;
		case BINARY_MAP:
			output = BinaryMap.parseBinaryMap(in, start, size);
			break;
		default:
			throw new BinaryBadFormatException(
					"binary should either start with 'BA' or 'BM'");
		}

		return output;
	}

	public final static void DEBUG(final boolean debug) {
		DEBUG = debug;
	}

	public final static void dump(final Object input) {
		dump(0, input);
	}

	/**
	 * dump binary to readable format
	 * 
	 * @param input
	 */
	public final static void dump(final int tabcnt, final Object input) {
		// Recursive walk: a container prints a header, then its children one tab deeper, then a
		// closing brace at its own depth. A map prints each key and then its value as siblings.
		// Any other input prints its class name and toString, so it must be non-null.
		tabs(tabcnt);
		if (input instanceof BinaryArray) {
			System.out.println("BinaryArray{");
			BinaryArray ba = (BinaryArray) input;
			for (int i = 0, cnt = ba.getCount(); i < cnt; i++) {
				dump(tabcnt + 1, ba.get(i));
			}
			tabs(tabcnt);
			System.out.println("},");
		} else if (input instanceof BinaryMap) {
			System.out.println("BinaryMap{");
			BinaryMap bm = (BinaryMap) input;
			for (int i = 0, cnt = bm.getEntriesCount(); i < cnt; i++) {
				dump(tabcnt + 1, bm.getKeyAtIndex(i));
				dump(tabcnt + 1, bm.getValueAtIndex(i));
			}
			tabs(tabcnt);
			System.out.println("},");
		} else {
			System.out.println(input.getClass().getName() + " " + input + ",");
		}
	}

	public final static void tabs(final int input) {
		for (int i = 0; i < input; i++)
			System.out.print("\t");
	}

	/**
	 * get string from BinaryMap
	 * 
	 * @param input
	 * @param key
	 * @return
	 */
	public final static String getString(final BinaryMap input,
			final Object key) {
		// A missing key and a stored Null marker both give null, so callers cannot tell them
		// apart; other values come back as their toString text, so an Integer 5 becomes "5".
		if (input.containsKey(key) == false)
			return null;

		final Object tValue = input.get(key);
		if (tValue instanceof BinaryMap.Null)
			return null;

		return tValue.toString();
	}

	/**
	 * get string from BinaryArray
	 * 
	 * @param input
	 * @return
	 */
	public final static String getString(final BinaryArray input) {
		final Object tValue = input.get();
		if (tValue instanceof BinaryMap.Null)
			return null;

		return tValue.toString();
	}

	/**
	 * Add flag
	 * 
	 * @param contentFlags
	 * @param flags
	 * @return flags
	 */
	public final static byte addTypeFlag(final byte contentFlags,
			final int flags) {
		// ORs the low 8 bits of flags into the header, so 0x50 with FLAG_GZIP becomes 0x51.
		return (byte) (contentFlags | (byte) flags);
	}

	/**
	 * get Type
	 * 
	 * @param contentFlags
	 * @return
	 */
	public final static byte getType(final byte contentFlags) {
		// The shift sign-extends a negative byte, so the 0xf mask is what recovers codes 8 and 9:
		// a header of (byte) 0x80 shifts to 0xF8 and masks to 8.
		return (byte) ((byte) (contentFlags >> 4) & 0xf);
	}

	/**
	 * Get type flags
	 * 
	 * @param contentFlags
	 * @return
	 */
	public final static byte getTypeFlags(final byte contentFlags) {
		return (byte) (contentFlags & 0xf);
	}

	/**
	 * check by flag
	 * 
	 * @param contentFlags
	 * @param flagCheck
	 * @return
	 */
	public final static boolean hasTypeFlag(final byte contentFlags,
			final int flagCheck) {
		// True only when every bit of flagCheck is set: 0x33 has 0x3, while 0x31 does not.
		return (contentFlags & (byte) flagCheck) == flagCheck;
	}

	public final static byte newType(final int in, final int typeFlag) {
		// Places the type in the high nibble and ORs the flags in unshifted, so flag bits above
		// 0xf would overlap the type bits; newType(TYPE_INT32, FLAG_PRECISION) gives 0x32.
		return (byte) ((byte) in << 4 | typeFlag);
	}

	public final static String typeAsString(final byte contentFlags) {
		// Compares the whole byte against the bare codes 0 to 9, so a packed header such as 0x32
		// returns null while the output of getType maps to a name.
		switch (contentFlags) {
		case TYPE_NULL:
			return "TYPE_NULL";
		case TYPE_INT8:
			return "TYPE_INT8";
		case TYPE_INT16:
			return "TYPE_INT16";
		case TYPE_INT32:
			return "TYPE_INT32";
		case TYPE_INT64:
			return "TYPE_INT64";
		case TYPE_STRING:
			return "TYPE_STRING";
		case TYPE_BLOB:
			return "TYPE_BLOB";
		case TYPE_BINARY_MAP:
			return "TYPE_BINARY_OBJECT";
		case TYPE_BINARY_ARRAY:
			return "TYPE_BINARY_ARRAY";
		case TYPE_AHEAD:
			return "TYPE_AHEAD";
		}
		return null;
	}

	public byte[] toByteArray() {
		return null;
	}
}
