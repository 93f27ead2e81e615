/*
 * Static helpers that read the package info, the display metrics and the SDK level.
 */
package com.valvalio.QHwoyx.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * App version and its comparison, screen size and SDK level.
 */
public class Helper {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives an empty string rather than an exception.
			return "";
		}
	}

	/**
	 * Compares two versions part by part, numbers as numbers (1.9 is below 1.10); a missing part
	 * counts as 0, and a part that is not a number is compared as text, ignoring case.
	 */
	public static int compareVersion(String a, String b) {
		// split takes a regex, so the dot is escaped. "1.0" and "1" compare equal because the
		// missing part counts as 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].trim() : "0", q = i < y.length ? y[i].trim() : "0";
			// Up to 18 digits always fits in a long, so parsing cannot overflow. If either part is
			// not such a number, both are compared as text, so "10" sorts below "9a".
			int c = p.matches("\\d{1,18}") && q.matches("\\d{1,18}") ? Long.compare(Long.parseLong(p), Long.parseLong(q))
					: p.compareToIgnoreCase(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
}
