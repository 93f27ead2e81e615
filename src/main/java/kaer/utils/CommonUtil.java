/*
 * Static helpers for reading typed values from an org.json JSONObject with fallbacks, checking
 * 16-digit card numbers and passwords, formatting money amounts given in hundredths, and parsing
 * integers. None of them keeps state. Each JSON getter and StrToInt catches every exception and
 * returns its fallback instead.
 */
package kaer.utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONObject;

public class CommonUtil {
    /**
     * Returns defaultValue when the key is absent or getDouble cannot convert the value. It also
     * does so when obj is null, because the NullPointerException from obj.has is caught as well.
     */
    public static double GetJsonDoubleValue(JSONObject obj, String key, double defaultValue) {
        double ret = defaultValue;
        try {
            if (obj.has(key)) {
                ret = obj.getDouble(key);
            }
        } catch (Exception ex) {

        }
        return ret;
    }

    public static int GetJsonIntValue(JSONObject obj, String key, int defaultValue) {
        int ret = defaultValue;
        try {
            if (obj.has(key)) {
                ret = obj.getInt(key);
            }
        } catch (Exception ex) {

        }
        return ret;
    }

    public static long GetJsonLongValue(JSONObject obj, String key, long defaultValue) {
        long ret = defaultValue;
        try {
            if (obj.has(key)) {
                ret = obj.getLong(key);
            }
        } catch (Exception ex) {

        }
        return ret;
    }

    /**
     * Unlike the numeric getters, a missing key or a failure yields null rather than a
     * caller-given default.
     */
    public static String GetJsonStringValue(JSONObject obj, String key) {
        String ret = null;
        try {
            if (obj.has(key)) {
                ret = obj.getString(key);
            }
        } catch (Exception ex) {

        }
        return ret;
    }

    public static String GetNowTimeString() {
        Date currentTime = new Date();
        return DateFormat.getInstance().format(currentTime);
    }

    /**
     * True only for exactly 16 characters that all pass Character.isDigit. Null, 15 or 17
     * characters, or a single letter give false.
     */
    public static boolean IsCardNumberValid(String s) {
        boolean ret = false;
        if (s != null && s.length() == 16) {

            ret = true;
            for (int i = 0; i < s.length(); i++) {
                if (Character.isDigit(s.charAt(i)) == false) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    public static boolean IsCardPasswordValid(String s) {
        // A password is checked with the same 16-digit rule as a card number.
        return IsCardNumberValid(s);
    }

    public static String JPointToMoneyString(int jpoint) {
        String moneyDisplay = "";
        // Divides by 100 and the format keeps two decimals, so 1234 becomes 12.34 and 5 becomes
        // 0.05.
        float value = jpoint / 100.00f;
        DecimalFormat myformat = new DecimalFormat("##0.00");
        moneyDisplay = myformat.format(value);
        // Drops a zero fraction, so 1200 gives 12 rather than 12.00.
        moneyDisplay = moneyDisplay.replace(".00", "");
        return moneyDisplay;
    }

    public static int StrToInt(String s) {
        return StrToInt(s, 0);
    }

    /**
     * Null, empty or non-numeric input such as 12a returns defaultValue. The one-argument overload
     * uses 0.
     */
    public static int StrToInt(String s, int defaultValue) {
        int ret = defaultValue;
        try {
            ret = Integer.parseInt(s);
        } catch (Exception e) {

        }
        return ret;
    }

}
