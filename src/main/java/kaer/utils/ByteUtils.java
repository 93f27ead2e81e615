/*
 * Byte helpers for logging and parsing: hex dumps, string encoding that tolerates an unknown
 * charset name, and a 2-byte big-endian read.
 */
package kaer.utils;

import java.io.UnsupportedEncodingException;

public class ByteUtils {

    /**
     * Hex bytes separated by spaces, for the log. For example {0x0A, 0xFF} gives "0A FF".
     */
    public static String formatData(byte[] data) {
        return formatWholeData(data);
    }

    public static String formatWholeData(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            // Masking with 0xFF stops sign extension, so (byte) -1 prints as FF.
            sb.append(String.format("%02X ", b & 0xFF));
        }
        // trim drops the space after the last byte.
        return sb.toString().trim();
    }

    public static byte[] getBytes(String s, String charset) {
        try {
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default instead of failing.
            return s.getBytes();
        }
    }

    /**
     * Unsigned big-endian value of the first two bytes, for example {0x01, 0x02} gives 258.
     */
    public static int getInt2(byte[] b) {
        return (b[0] & 0xFF) * 256 + (b[1] & 0xFF);
    }
}
