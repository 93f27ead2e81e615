/*
 * Passes straight through to DESUtils, so errors come back as null rather than as exceptions.
 */
package com.valvalio.QHwoyx.util;

/**
 * Encrypts the saved password; the same cipher as {@link DESUtils}.
 */
public class DesEncrypt {

	public static String encryptDES(String data, String key) {
		return DESUtils.encryptNoDes(data, key);
	}

	public static String decryptDES(String data, String key) {
		return DESUtils.decryptNoDes(data, key);
	}
}
