/*
 * Small static helpers for null-aware string checks, number parsing, joining, re-encoding and
 * random ids.
 */
package com.renletro.foundation.utils;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.UUID;

/**
 * 字符串工具
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * null stays null; anything else is its toString.
     */
    public static String asString(Object obj) {
        return obj == null ? null : obj.toString();
    }

    /**
     * Re-reads the bytes of s in the charset from as text in the charset to.
     */
    public static String convertEncoding(String s, String from, String to) {
        // This re-reads bytes rather than converting text. For example, from UTF-8 to ISO-8859-1
        // turns each UTF-8 byte into a separate character. An unknown charset name throws.
        return new String(s.getBytes(Charset.forName(from)), Charset.forName(to));
    }

    /**
     * @return the integer, or null when the text is not one
     */
    public static Integer toInteger(String s) {
        try {
            // trim lets surrounding spaces through. A null string and text that is not a number
            // both end in the caught RuntimeException and give null.
            return Integer.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * @return the long, or null when the text is not one
     */
    public static Long toLong(String s) {
        try {
            return Long.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String join(String[] values, String separator) {
        // A null element inside the array is joined as the text "null".
        return values == null ? null : String.join(separator, values);
    }

    /**
     * A new random id, upper case like the session ids.
     */
    public static String generateId() {
        // Locale.ROOT keeps the upper-casing the same whatever the default locale is.
        return UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
    }
}
