package com.solnelor;

/**
 * Short names of the entry types and flags that BinaryArray uses; the values are BinaryBase's.
 */
public final class BInT {

	public static final int NULL = BinaryBase.TYPE_NULL;
	public static final int INT8 = BinaryBase.TYPE_INT8;
	public static final int INT16 = BinaryBase.TYPE_INT16;
	public static final int INT32 = BinaryBase.TYPE_INT32;
	public static final int INT64 = BinaryBase.TYPE_INT64;
	public static final int STRING = BinaryBase.TYPE_STRING;
	public static final int BLOB = BinaryBase.TYPE_BLOB;
	public static final int BINARY_OBJECT = BinaryBase.TYPE_BINARY_MAP;
	public static final int AHEAD = BinaryBase.TYPE_AHEAD;

	public static final int PRECISION = BinaryBase.FLAG_PRECISION;

	private BInT() {
	}
}
