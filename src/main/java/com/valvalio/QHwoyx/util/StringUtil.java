/*
 * Tells whether text is null or only white space.
 */
package com.valvalio.QHwoyx.util;

/**
 * Text checks.
 */
public class StringUtil {

	/** True for null, empty or blank text. */
	public static boolean isNullString(String s) {
		return s == null || s.trim().length() == 0;
	}
}
