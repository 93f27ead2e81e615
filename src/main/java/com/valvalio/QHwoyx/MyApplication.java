/*
 * Stores the application context when the app is created so static helpers can reach it.
 * getFilePath needs onCreate to have run first, and it prefers external storage.
 */
package com.valvalio.QHwoyx;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * Holds the application context for the helpers that take none, and the login flag.
 */
public class MyApplication extends Application {
	public static boolean isLogin;
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}

	/** The app's folder on external storage (with temp/ in it), readable by the installer. */
	public static String getFilePath() {
		File dir = sContext.getExternalFilesDir(null);
		// getExternalFilesDir gives null when external storage is not available, so the internal
		// files folder is used then.
		if (dir == null) {
			dir = sContext.getFilesDir();
		}
		new File(dir, "temp").mkdirs();
		return dir.getAbsolutePath();
	}
}
