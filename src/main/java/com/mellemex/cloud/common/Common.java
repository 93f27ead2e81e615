/*
 * Reads the installed package's versionCode; any exception, such as a missing package, yields 0.
 */
package com.mellemex.cloud.common;

import android.content.Context;

public class Common {

	/**
	 * 应用版本号，取不到时为0
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
