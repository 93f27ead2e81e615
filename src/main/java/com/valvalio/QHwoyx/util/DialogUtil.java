/*
 * Keeps one static Dialog for both the request progress dialog and the alerts; each show dismisses
 * whatever dialog is held first.
 */
package com.valvalio.QHwoyx.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * The progress dialog shown while a request runs, and plain alerts. One dialog is held at a time.
 */
public class DialogUtil {
	/**
	 * Shared slot: showing an alert closes a running progress dialog, and a later dismissDialog
	 * closes that alert.
	 */
	private static Dialog mDialog;

	public static void showCustomerProgressDialog(Context context) {
		dismissDialog();
		// No title, indeterminate and not cancelable.
		mDialog = ProgressDialog.show(context, null, "加载中...", true, false);
	}

	public static void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	public static void showOkAlertDialog(Context context, String msg, OnClickListener listener) {
		// Same as the titled form, without a title.
		showOkAlertDialog(context, null, msg, listener);
	}

	public static void showOkAlertDialog(Context context, String title, String msg, OnClickListener listener) {
		dismissDialog();
		mDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", listener).show();
	}

	public static void showYesNoAlertDialog(Context context, String msg, OnClickListener yes, OnClickListener no) {
		dismissDialog();
		mDialog = new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", yes)
				.setNegativeButton("取消", no).show();
	}
}
