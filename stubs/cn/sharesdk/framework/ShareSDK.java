/*
 * Stand-in for ShareSDK (cn.sharesdk.*), which no registry serves. A share service is not rebuilt:
 * initSDK only notes that the SDK was set up; OnekeyShare reports what it was asked to share.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static boolean sInitialised;

	public static void initSDK(Context context) {
		sInitialised = true;
	}

	public static boolean isInitialised() {
		return sInitialised;
	}
}
