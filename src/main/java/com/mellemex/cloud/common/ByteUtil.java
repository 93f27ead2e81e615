/*
 * Static helpers for byte arrays: copying a slice, printing bytes as spaced hex, and parsing a hex
 * string back into bytes.
 */
package com.mellemex.cloud.common;

public class ByteUtil {

	public static byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		// System.arraycopy throws IndexOutOfBoundsException when begin + count runs past the end
		// of src.
		System.arraycopy(src, begin, bs, 0, count);
		return bs;
	}

	/**
	 * count bytes from begin as upper-case hex, one space between bytes: "0A 1F 00"
	 */
	public static String toString(byte[] src, int begin, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = begin; i < begin + count; i++) {
			if (i > begin) sb.append(' ');
			// Masking with 0xFF keeps negative bytes to two digits, so -1 prints as "FF".
			sb.append(String.format("%02X", src[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * "1d12" gives {0x1D, 0x12}; a null or empty string gives null
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() == 0) return null;
		// An odd length drops the last character: "abc" gives {0xAB}.
		byte[] bs = new byte[hex.length() / 2];
		for (int i = 0; i < bs.length; i++)
			bs[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		return bs;
	}
}
