/*
 * Converts hex text to bytes, two digits per byte.
 */
package util;

/**
 * Helpers of the SIM card routines.
 */
public final class HexUtil {

    private HexUtil() {
    }

    /**
     * @return the bytes of a hex text such as "A0A40000023F00"; a last odd digit is dropped
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives 0..255 and the cast wraps, so "FF" becomes -1; a non-hex digit throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
