/*
 * Static get and put calls over the default SharedPreferences of the application context; every
 * call looks the preferences up again.
 */
package com.valvalio.QHwoyx.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valvalio.QHwoyx.MyApplication;

/**
 * The app's default shared preferences.
 */
public class PrefUtility {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
	}

	public static String get(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static void put(String key, String value) {
		// apply updates memory at once and writes to disk in the background, so a read right after
		// sees the new value.
		prefs().edit().putString(key, value).apply();
	}

	public static void put(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static boolean contains(String key) {
		return prefs().contains(key);
	}

	/**
	 * Removing a key that is not there does nothing.
	 */
	public static void remove(String key) {
		prefs().edit().remove(key).apply();
	}
}
