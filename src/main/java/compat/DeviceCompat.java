package compat;

/**
 * Compatibility helpers.
 */
public class DeviceCompat {

    /**
     * A JSON path with surrounding blanks and a trailing '.' ("$." for the whole document) becomes
     * the plain path ("$").
     */
    public static String normalize(String path) {
        path = path.trim();
        while (path.length() > 1 && path.endsWith(".")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }
}
