/*
 * Encrypts text with DES in ECB mode and returns the ciphertext as hex; exceptions from the cipher
 * or the charset reach the caller.
 */
package com.valvalio.QHwoyx.util;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) under the app's key {@link Constants#ENCRYPTKEY}, written as upper-case
 * hex so that it can go into a URL as it is (e.g. the password of a menu page's link).
 */
public class DESEncoder {

	/** Encrypts the text's bytes in the given charset. */
	public static String encrypt(String data, String charset) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the key and throws when there are fewer.
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(Constants.ENCRYPTKEY.getBytes(charset))));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(data.getBytes(charset))) {
			// & 0xFF keeps a negative byte to two digits, e.g. -1 gives FF. Padding turns 8 input
			// bytes into 16, which gives 32 hex characters.
			hex.append(String.format(Locale.US, "%02X", b & 0xFF));
		}
		return hex.toString();
	}
}
