/*
 * Converts between ints and byte arrays in either byte order.
 */
package com.renletro.foundation.utils;

/**
 * Integers to and from bytes. bigEndian false is little-endian, the byte order of the frame length.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * Reads len bytes (at most 4) from off as an unsigned number.
     */
    public static int toInt(boolean bigEndian, int off, int len, byte[] bytes) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            // Little-endian reads from the last byte back. For example, bytes 34 12 at off give
            // 0x1234 little-endian and 0x3412 big-endian.
            int b = bytes[bigEndian ? off + i : off + len - 1 - i] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    public static int bytesToInt(boolean bigEndian, int off, int len, byte[] bytes) {
        return toInt(bigEndian, off, len, bytes);
    }

    /**
     * @return the 4 bytes of value
     */
    public static byte[] toBytes(int value, boolean bigEndian) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Byte i of the value holds bits 8i to 8i+7. Big-endian puts the lowest byte last, so
            // 0x01020304 gives 01 02 03 04.
            bytes[bigEndian ? 3 - i : i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }
}
