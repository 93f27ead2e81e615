/*
 * Reads the phone's model, SDK string and OS release from android.os.Build, and the IMEI from
 * TelephonyManager.
 */
package kaer.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Phone details that stand for the device info when the phone itself is the reader (NFC).
 */
public class DeviceInfoUtils {

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getSDK() {
        return Build.VERSION.SDK;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Needs READ_PHONE_STATE.
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId throws SecurityException when that permission is missing.
        return tm.getDeviceId();
    }
}
