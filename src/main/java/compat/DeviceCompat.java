/*
 * Three unrelated static helpers: one tidies JSON paths, and two choose how to open a Bluetooth
 * connection. The first Bluetooth choice is fixed; the second depends on the API level of the
 * running system.
 */
package compat;

import android.os.Build;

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
        // Example: "  $.a.. " trims to "$.a..", then loses both dots to give "$.a". The length
        // guard keeps a lone "." as it is.
        while (path.length() > 1 && path.endsWith(".")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Bluetooth: connect on the fixed RFCOMM channel 6 (by reflection) instead of looking the
     * serial-port service up. No device known to this build needs it.
     */
    public static boolean shouldUseFixChannel() {
        return false;
    }

    /**
     * Bluetooth: connect with the secure (authenticated) RFCOMM socket; systems before API level 10
     * have no other.
     */
    public static boolean shouldUseSecure() {
        // SDK_INT is read at run time, so the answer depends on the device, not on the build
        // target.
        return Build.VERSION.SDK_INT < 10;
    }
}
