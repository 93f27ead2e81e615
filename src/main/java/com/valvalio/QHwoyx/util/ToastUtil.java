/*
 * Shows short toasts, either at the default place or centred.
 */
package com.valvalio.QHwoyx.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts; a null message shows as empty text.
 */
public class ToastUtil {

	public static void show(Context context, String msg) {
		// A null message becomes empty text, so the toast still shows.
		Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
	}

	/** The same toast in the middle of the screen. */
	public static void showCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT);
		// CENTER with zero offsets puts the toast in the middle of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
