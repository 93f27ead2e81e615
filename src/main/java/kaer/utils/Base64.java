/*
 * Thin wrappers over android.util.Base64: decoding uses DEFAULT flags, and encoding uses NO_WRAP,
 * so the text is one line without line breaks.
 */
package kaer.utils;

/**
 * Base64 for the frames exchanged with the server. Decoding skips white space (one command in
 * KTCardReader.nCmdArr starts with a space).
 */
public class Base64 {

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
