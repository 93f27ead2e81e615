/*
 * Builds a fresh DES cipher for each call. Every failure is logged and returns null instead of
 * throwing.
 */
package com.valvalio.QHwoyx.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) over UTF-8 text, carried as Base64. The key's first 8 bytes are used.
 * A text that cannot be read gives null.
 */
public class DESUtils {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String encryptNoDes(String data, String key) {
		try {
			// NO_WRAP keeps the Base64 on one line; the DEFAULT flag used for decrypting also
			// accepts line breaks.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(UTF_8)),
					Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	public static String decryptNoDes(String data, String key) {
		try {
			// Text that is not Base64, a wrong key or a key shorter than 8 bytes throws inside the
			// try and ends as null.
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT)),
					UTF_8);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF_8))));
		return cipher;
	}
}
