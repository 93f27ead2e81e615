/*
 * Formats bytes as readable hex for logs.
 */
package com.renletro.idcardreader.util;

/**
 * 十六进制文本
 */
public final class HexUtil {

    private HexUtil() {
    }

    /**
     * @return len bytes from off as upper-case hex pairs separated by spaces, e.g. "55 AA 02"
     */
    public static String toHexString(byte[] bytes, int off, int len) {
        // Room for two digits and a space per byte.
        StringBuilder sb = new StringBuilder(len * 3);
        for (int i = off; i < off + len; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // The & 0xFF turns a negative byte into 0-255, so -1 prints as FF rather than
            // FFFFFFFF.
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
