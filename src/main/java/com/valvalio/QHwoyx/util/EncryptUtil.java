/*
 * Rotates a slice of a byte array left by five positions and writes it back in place.
 */
package com.valvalio.QHwoyx.util;

import com.mellemex.cloud.common.IAsiaInfoEncoder;

public class EncryptUtil implements IAsiaInfoEncoder {

	private static final int MOV = 5;
	private String TAG = "Encrypt";

	@Override
	public byte[] encrypt(int length, int index, byte[] contents) {

		// Only length - 1 bytes from index are used, so index + length - 1 must fit in contents.
		byte[] bs = new byte[length - 1];

		System.arraycopy(contents, index, bs, 0, length - 1);

		// A slice shorter than MOV returns null, since the wrapped index would go negative.
		if (MOV > bs.length) {
			contents = null;
		} else {
			byte[] temp = new byte[bs.length];
			System.arraycopy(bs, 0, temp, 0, bs.length);

			// rotate the bytes left by MOV positions
			for (int i = 0; i < bs.length; i++) {
				if ((i + MOV) < bs.length) {
					bs[i] = temp[i + MOV];
				} else {
					bs[i] = temp[i + MOV - bs.length];
				}
			}

			System.arraycopy(bs, 0, contents, index, (length - 1));
		}
		return contents;
	}

	@Override
	public byte[] decrypt(byte[] contents) {
		return contents;
	}

}
