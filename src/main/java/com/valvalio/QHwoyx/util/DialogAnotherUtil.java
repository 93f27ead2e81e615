/*
 * Builds every alert through one path that first dismisses the alert held in mDialog, so this
 * class keeps at most one alert open. Progress dialogs are built here but are neither shown nor
 * held.
 */
package com.valvalio.QHwoyx.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * Alert and progress dialogs. The last alert shown is held here until dismissDialog.
 */
public class DialogAnotherUtil {
	/**
	 * A slot of its own, separate from DialogUtil's, so one class's dismissDialog never closes the
	 * other's dialog.
	 */
	private static Dialog mDialog;

	public static void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Cleared even when the dialog was already closed, so repeated calls do no harm.
		mDialog = null;
	}

	public static void showOkAlertDialog(Context context, String msg, OnClickListener listener) {
		// A null title and a null negative label give a one-button dialog with no title.
		showCustomAlertDialogWithMessage(context, null, msg, "确定", null, listener, null);
	}

	public static void showYesNoAlertDialog(Context context, String msg, OnClickListener yes, OnClickListener no) {
		showYesNoAlertDialog(context, null, msg, yes, no);
	}

	public static void showYesNoAlertDialog(Context context, String title, String msg, OnClickListener yes,
			OnClickListener no) {
		showCustomAlertDialogWithMessage(context, title, msg, "确定", "取消", yes, no);
	}

	public static void showCustomAlertDialogWithMessage(Context context, String title, String msg,
			String positive, String negative, OnClickListener positiveListener, OnClickListener negativeListener) {
		dismissDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positive, positiveListener);
		// Only a non-null negative label adds the second button; its listener may be null, in
		// which case the button just closes the dialog.
		if (negative != null) {
			builder.setNegativeButton(negative, negativeListener);
		}
		mDialog = builder.show();
	}

	/** A dialog with a bar for a download or upload's progress; the caller shows it. */
	public static ProgressDialog getCustomerProgressBarDialog(Context context, String msg) {
		// Horizontal and determinate, so setMax and setProgress show a filling bar. It is not held
		// in mDialog, so the caller must dismiss it.
		ProgressDialog dialog = getCustomerProgressDialog(context, msg);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setIndeterminate(false);
		return dialog;
	}

	/** A spinning progress dialog; the caller shows it. */
	public static ProgressDialog getCustomerProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// Not cancelable, so the back key does not close it.
		dialog.setCancelable(false);
		return dialog;
	}
}
