package com.solnelor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * helpful ByteUtils to generate/split bytes
 * 
 *
 */
public class ByteUtils {
	public static final boolean DEBUG = false;
	/**
	 * 64 characters in order: 26 uppercase, 26 lowercase, 10 digits, '+', '/'.
	 */
	public static final String alphabets = "abcdefghijklmnopqrstuvwxyz";
	public static final String extras = "0123456789" + "+/";
	public static final String b_table_str = (alphabets.toUpperCase() + alphabets + extras);
	public static final char[] b_table = b_table_str.toCharArray();

	/**
	 * Check if 2 bytes are equal
	 * 
	 * @param input1
	 * @param input2
	 * @return
	 */
	public static final boolean equals(final byte input1[], final byte input2[]) {
		// Different lengths are never equal. A null argument throws NullPointerException.
		if (input1.length != input2.length)
			return false;
		for (int i = 0, cnt = input1.length; i < cnt; i++) {
			if (input1[i] != input2[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get char from byte array
	 * 
	 * @param input
	 * @return
	 */
	public final static char getChar(byte[] input) {
		byte characters = input[input.length - 1];
		return (char) characters;
	}

	/**
	 * Get byte from byte array
	 * 
	 * @param input
	 * @return
	 */
	public final static byte getByte(byte[] input) {
		// The last byte is returned. An empty array throws ArrayIndexOutOfBoundsException.
		return input[input.length - 1];
	}

	/**
	 * Get int from 4 bytes
	 * 
	 * @param input
	 * @return
	 */
	public final static int getInt(byte[] input) {
		// Big-endian. Inputs shorter than 4 bytes fill the high bytes, so {0x01, 0x02} gives
		// 0x01020000. Longer inputs use their last 4 bytes.
		int out = 0;
		final int cnt = input.length;
		int p = 0;
		int start = 0;

		// if more than 4 bytes, the use last 4 bytes
		if (cnt > 4)
			start = cnt - 4;

		for (int i = start; i < cnt; i++, p++) {
			out |= (0xff & input[i]) << (((3 - p) * 8));
		}
		return out;
	}

	/**
	 * Get int64/long from 8 bytes
	 * 
	 * @param input
	 * @return
	 */
	public final static long getLong(final byte[] input) {
		// Same layout as getInt over 8 bytes. Short inputs fill the high bytes, and longer ones
		// use the last 8.
		long out = 0;
		final int cnt = input.length;
		int p = 0;
		int start = 0;

		// if more than 8 bytes, the use last 8 bytes
		if (cnt > 8)
			start = cnt - 8;

		for (int i = start; i < cnt; i++, p++) {
			out |= (0xffL & input[i]) << (((7 - p) * 8));
		}
		return out;
	}

	/**
	 * Get float(use 4 bytes as well)
	 * 
	 * @param input
	 * @return
	 */
	public final static float getFloat(byte[] input) {
		// Unlike getInt, this reads the first 4 bytes, big-endian. Fewer than 4 throws
		// BufferUnderflowException.
		return ByteBuffer.wrap(input).getFloat();
	}

	/**
	 * Get double(use 8 bytes as well)
	 * 
	 * @param input
	 * @return
	 */
	public final static double getDouble(byte[] input) {
		return ByteBuffer.wrap(input).getDouble();
	}

	/**
	 * Get short from 2 bytes
	 * 
	 * @param input
	 * @return
	 */
	public final static short getShort(byte[] input) {
		if (input.length == 0) {
			return 0;
		} else if (input.length == 1) {
			return (short) input[0];
		} else {
			// The last two bytes are read big-endian. A single byte is sign-extended, so {0xFF}
			// gives -1.
			return (short) ((input[input.length - 2] << 8) | (input[input.length - 1] & 0xff));
		}
	}

	/**
	 * Generate random bytes
	 * 
	 * @param length
	 * @return
	 */
	public final static byte[] randomBytes(int length) {
		byte[] out = new byte[length];
		Random random = new Random();
		random.nextBytes(out);
		return out;
	}

	/**
	 * Get boolean from byte[]
	 * 
	 * @param input
	 * @return
	 */
	public final static boolean getBoolean(byte[] input) {
		// Only a positive last byte is true. Bytes 0x80..0xFF are negative and read as false.
		return getByte(input) > 0;
	}

	/**
	 * Convert object to byte[]
	 * 
	 * @param input
	 * @return
	 */
	public final static byte[] toByteArray(Object input) {
		// Types not listed return null. A byte[] is returned as is, not copied.
		byte[] value = null;
		if (input instanceof Character) {
			value = charToByteArray((Character) input);
		} else if (input instanceof Byte) {
			value = byteToByteArray((Byte) input);
		} else if (input instanceof Boolean) {
			value = booleanToByteArray((Boolean) input);
		} else if (input instanceof Short) {
			value = shortToByteArray((Short) input);
		} else if (input instanceof Float) {
			value = floatToByteArray((Float) input);
		} else if (input instanceof Integer) {
			value = intToByteArray((Integer) input);
		} else if (input instanceof Long) {
			value = longToByteArray((Long) input);
		} else if (input instanceof Double) {
			value = doubleToByteArray((Double) input);
		} else if (input instanceof byte[]) {
			value = (byte[]) input;
		} else if (input instanceof String) {
			value = stringToByteArray((String) input);
		}
		return value;
	}

	/**
	 * Convert char to byte[]
	 * 
	 * @param input
	 * @return
	 */
	public final static byte[] charToByteArray(char input) {
		return shortToByteArray((short) input);
	}

	/**
	 * Convert byte to byte[], doesn't do anything, just in case
	 * 
	 * @param input
	 * @return
	 */
	public final static byte[] byteToByteArray(byte input) {
		byte[] dst = new byte[1];
		dst[0] = input;
		return dst;
	}

	/**
	 * Convert boolean to byte[]
	 * 
	 * @param input
	 * @return
	 */
	public final static byte[] booleanToByteArray(boolean input) {
		return new byte[] { input ? (byte) 1 : (byte) 0 };
	}

	/**
	 * Convert short to byte[], in {@link ByteOrder#BIG_ENDIAN}
	 * 
	 * @param value
	 * @return
	 */
	public final static byte[] shortToByteArray(short value) {
		return new byte[] { (byte) (value >> 8), (byte) value, };
	}

	/**
	 * Convert int to byte[], in {@link ByteOrder#BIG_ENDIAN}
	 * 
	 * @param input
	 * @return
	 */
	public static final byte[] intToByteArray(int input) {
		return new byte[] { (byte) (input >> 24), (byte) (input >> 16), (byte) (input >> 8), (byte) (input) };
	}

	/**
	 * Convert long to byte[], in {@link ByteOrder#BIG_ENDIAN}
	 * 
	 * @param input
	 * @return
	 */
	public final static byte[] longToByteArray(long input) {
		return new byte[] { (byte) (input >> 56), (byte) (input >> 48), (byte) (input >> 40), (byte) (input >> 32), (byte) (input >> 24), (byte) (input >> 16), (byte) (input >> 8), (byte) input };
	}

	/**
	 * Convert float to byte[], in {@link ByteOrder#BIG_ENDIAN}
	 * 
	 * @param input
	 * @return
	 */
	public final static byte[] floatToByteArray(float input) {
		return ByteBuffer.allocate(4).putFloat(input).array();
	}

	/**
	 * Convert double to byte[], in {@link ByteOrder#BIG_ENDIAN}
	 * 
	 * @param input
	 * @return
	 */
	public final static byte[] doubleToByteArray(double input) {
		return ByteBuffer.allocate(8).putDouble(input).array();
	}

	/**
	 * Convert string to byte[]
	 * 
	 * @param input
	 *            string
	 * @return byte array
	 */
	public static final byte[] stringToByteArray(String input) {
		try {
			// A null input also lands in the catch and yields null.
			return input.getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Merge multiple bytes into single bytes
	 * 
	 * @param bytes
	 * @return
	 */
	public static final byte[] mix(final byte[]... bytes) {
		// Concatenates in argument order. A null element throws NullPointerException.
		int length = 0;
		for (int i = 0, cnt = bytes.length; i < cnt; i++) {
			length += bytes[i].length;
		}
		final byte[] out = new byte[length];
		int p = 0;
		for (int i = 0, cnt = bytes.length; i < cnt; i++) {
			final byte[] current = bytes[i];
			for (int c = 0, cntc = current.length; c < cntc; c++, p++) {
				out[p] = current[c];
			}
		}
		return out;
	}

	/**
	 * Get sub-section of byte array
	 * 
	 * @param input
	 *            bytes to split
	 * @param besides
	 *            moving besides
	 * @param size
	 *            size
	 * @return
	 */
	public static final byte[] sub(final byte[] input, final int besides, final int size) {
		// besides is the start offset. The range besides..besides+size must lie inside input.
		final byte[] out = new byte[size];
		for (int i = 0; i < size; i++) {
			out[i] = input[i + besides];
		}
		return out;
	}

	/**
	 * Get sub-section of byte array
	 * 
	 * @param input
	 *            bytes to split
	 * @param besides
	 *            moving besides
	 * @param size
	 *            size
	 * @return
	 */
	public static final char[] sub(final char[] input, final int besides, final int size) {
		final char[] out = new char[size];
		for (int i = 0; i < size; i++) {
			out[i] = input[i + besides];
		}
		return out;
	}

	/**
	 * Reverse bytes
	 * 
	 * @param input
	 */
	public static final void reverse(final byte[] input) {
		if (input == null || input.length == 0)
			throw new IllegalArgumentException("bytes == null || bytes.length == 0");
		// In place. For an odd length the middle byte stays put.
		int middle = input.length / 2;
		int limit = input.length - 1;
		for (int i = 0; i < middle; i++) {
			int dest = limit - i;
			byte dup = input[dest];
			input[dest] = input[i];
			input[i] = dup;
		}
	}

	/**
	 * Get reverse number length/offset
	 * 
	 * @param input
	 * @return
	 */
	public static int getReverseNumber(final byte[] input) {
		// A leading 255 marks the 4-byte form, whose low 24 bits hold the value (at most
		// 16,777,215). Otherwise the single byte is the value, 0..254.
		byte lenptr = input[0];

		if (ByteUtils.toUnsignedInt(lenptr) > 254) {
			if (input.length >= 4)
				return getInt(sub(input, 0, 4)) & 0xffffff;
			else
				throw new IllegalArgumentException("int 4byte recognized by bytes.length == " + input.length);
		} else {
			return ByteUtils.toUnsignedInt(lenptr);
		}
	}

	/**
	 * Generate reverse number, with length/offset
	 * 
	 * @param input
	 * @return
	 */
	public static byte[] generateReverseNumber(final int input) {
		// Inverse of getReverseNumber. 300 becomes FF 00 01 2C, while 254 or less takes one byte.
		// Input must be 0..16,777,215 to read back unchanged.
		if (input > 254) {
			return ByteUtils.toByteArray(input | (255 << 24));
		} else {
			return ByteUtils.byteToByteArray((byte) input);
		}
	}

	/**
	 * Make sure data is in right size
	 * 
	 * @param input
	 * @param size
	 * @return
	 */
	public static byte[] ensureSize(byte[] input, int size) {
		// Pads with zero bytes or truncates to size. The same array comes back when the length
		// already matches.
		if (size == input.length)
			return input;
		else if (size > input.length) {
			return mix(input, new byte[size - input.length]);
		} else if (size < input.length) {
			return sub(input, 0, size);
		} else
			return null;
	}

	/**
	 * Copy a section of one byte array into another
	 * 
	 * @param out
	 * @param outptr
	 * @param in
	 * @param inptr
	 * @param length
	 */
	public final static void append(final byte[] out, final int outptr, final byte in[], final int inptr,
			final int length) {
		for (int i = 0; i < length; i++) {
			out[i + outptr] = in[i + inptr];
		}
	}

	/**
	 * Compress byte array(gzip)
	 * 
	 * @param input
	 *            byte array
	 * @return compressed byte array
	 * @throws IOException
	 */
	public static byte[] compress(final byte[] input) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length);
		GZIPOutputStream zos;
		zos = new GZIPOutputStream(baos);
		zos.write(input);
		// Closing flushes the gzip trailer, and it must happen before toByteArray or the output is
		// incomplete.
		zos.close();
		byte[] returnValue = baos.toByteArray();
		baos.close();

		return returnValue;
	}

	/**
	 * Decompress byte array(gzip)
	 * 
	 * @param input
	 *            byte array
	 * @return decompressed byte array
	 * @throws IOException
	 */
	public static byte[] decompress(final byte[] input) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(input);
		GZIPInputStream gis;

		final int bufsize = 2048;
		int bufptr = 0;

		gis = new GZIPInputStream(bais);

		int len;

		// sub-optimal
		byte[] buffer = new byte[bufsize];
		byte[] returnBytes = new byte[bufsize];

		while ((len = gis.read(buffer)) > 0) {
			// The cap is checked before growing, so input that expands hugely stops at
			// MAX_CONTENT_SIZE.
			if (bufptr + len > BinaryBase.MAX_CONTENT_SIZE) {
				gis.close();
				bais.close();
				throw new IOException("decompressed content exceeds " + BinaryBase.MAX_CONTENT_SIZE + " bytes");
			}
			if (bufptr + len > returnBytes.length) {
				returnBytes = ensureSize(returnBytes, bufptr + len);
				append(returnBytes, bufptr, buffer, 0, len);
			}
			append(returnBytes, bufptr, buffer, 0, len);

			bufptr += len;
		}

		bais.close();
		gis.close();

		// Trims to the bytes actually produced. 100 decompressed bytes return a 100-byte array,
		// not 2048.
		if (returnBytes.length > bufptr)
			return sub(returnBytes, 0, bufptr);
		else
			return returnBytes;
	}

	/**
	 * Load file contents(byte[])
	 * 
	 * @param filename
	 * @return
	 */
	public static byte[] loadFileContents(String filename) throws IOException {
		return loadFileContents((new File(filename)));
	}

	/**
	 * Load file contents(byte[]), 10k at a time
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static byte[] loadFileContents(File file) throws IOException {
		final int bufferSize = 10 * 1024;
		int offset = 0;
		// Sized from file.length() up front. A file that grows while being read makes append throw
		// ArrayIndexOutOfBoundsException.
		byte[] output = new byte[(int) file.length()];
		byte[] buffer = new byte[bufferSize];
		FileInputStream inptr = new FileInputStream(file);
		int len;
		while ((len = inptr.read(buffer)) > 0) {
			append(output, offset, buffer, 0, len);
			offset += len;
		}
		inptr.close();
		return output;
	}

	/**
	 * Get contents of file, return {@link String} object, 10K at a time
	 * 
	 * @param filename
	 * @return
	 * @throws Exception
	 */
	public static String getFileContents(String filename) throws Exception {
		return getFileContents(new File(filename));
	}

	/**
	 * Get contents of file, return {@link String} object, 10K at a time
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public static String getFileContents(File file) throws Exception {
		final StringBuffer sb = new StringBuffer();
		// FileReader decodes with the platform default charset.
		final FileReader inptr = new FileReader(file);
		final int bufferSize = 10 * 1024;
		final char[] buffer = new char[bufferSize];
		int len;
		while ((len = inptr.read(buffer)) > 0) {
			sb.append(sub(buffer, 0, len));
		}
		inptr.close();
		return sb.toString();
	}

	/**
	 * Put contents into file, using {@link String} object
	 * 
	 * @param filename
	 * @param content
	 * @throws Exception
	 */
	public static void putFileContents(String filename, String content) throws Exception {
		putFileContents(new File(filename), content);
	}

	/**
	 * Put contents into file, using {@link String} object
	 * 
	 * @param file
	 * @param contents
	 * @throws Exception
	 */
	public static void putFileContents(File file, String contents) throws Exception {
		// FileWriter encodes with the platform default charset.
		FileWriter outptr = new FileWriter(file);
		outptr.write(contents);
		outptr.close();
	}

	/**
	 * Put byte array into file
	 * 
	 * @param filename
	 * @param content
	 * @throws Exception
	 */
	public static void putFileContents(String filename, byte[] content) throws Exception {
		putFileContents(new File(filename), content);
	}

	/**
	 * Put byte array into file
	 * 
	 * @param file
	 * @param contents
	 * @throws Exception
	 */
	public static void putFileContents(File file, byte[] contents) throws Exception {
		FileOutputStream outptr = new FileOutputStream(file);
		outptr.write(contents);
		outptr.close();
	}

	/**
	 * check value is in range of byte
	 * 
	 * @param input
	 * @return
	 */
	public static boolean inRangeByte(byte input) {
		return input >= Byte.MIN_VALUE && input <= Byte.MAX_VALUE;
	}

	/**
	 * Check if int is in rang of short
	 * 
	 * @param input
	 * @return
	 */
	public static boolean inRangeShort(int input) {
		return input >= Short.MIN_VALUE && input <= Short.MAX_VALUE;
	}

	/**
	 * Convert signed byte to unsigned byte
	 * 
	 * @param data
	 * @return
	 */
	public final static int toUnsignedInt(final byte data) {
		// Maps -128..-1 to 128..255, so -1 gives 255.
		return (0xFF & ((int) data));
	}
}
