/*
 * Writes error and debug lines under the tag QHwoyx.
 */
package com.valvalio.QHwoyx.util;

import android.util.Log;

/**
 * Logs under one tag; a Throwable is logged with its stack trace.
 */
public class LogUtil {
	private static final String TAG = "QHwoyx";

	public static void e(Object msg) {
		if (msg instanceof Throwable) {
			// A Throwable with no message logs the text null, followed by its stack trace.
			Log.e(TAG, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
		} else {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
