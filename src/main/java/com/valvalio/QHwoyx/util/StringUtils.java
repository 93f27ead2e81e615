/*
 * Two null-safe text checks; only isBlank trims.
 */
package com.valvalio.QHwoyx.util;

public class StringUtils {

    /**
     * " " is not empty here, but it is blank.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null, "" and text of white space only.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
