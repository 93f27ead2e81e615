/*
 * Swaps adjacent character pairs, so "A1B2" becomes "1A2B". An odd trailing character is dropped.
 */
package com.mellemex.cloud.common;

public class Helper {

	public static String reverse(String s) {
		String ret = "";
		for (int i = 0; i < s.length() / 2; i++) {
			ret += s.substring(i * 2 + 1, i * 2 + 2);
			ret += s.substring(i * 2, i * 2 + 1);
		}
		return ret;
	}

}
