/*
 * Callers check the HTTP status first and the header second. Both return true to mean an error,
 * optionally after showing a toast.
 */
package com.valvalio.QHwoyx.util;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.valvalio.app.mapp.model.GXCHeader;

/**
 * Tells a failed HTTP call or an error header from a good reply, and shows the error.
 */
public class HandlerErroUtil {
	/** respCode of a successful reply */
	public static final String SUCCESS = "0000";

	/** True when the HTTP call failed (no answer, or a status other than 200). */
	public static boolean handlerStatus(Context context, AjaxStatus status, boolean showToast) {
		// Any code other than 200 counts as a failure.
		if (status.getCode() == 200) {
			return false;
		}
		if (showToast) {
			Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/** True when the reply's header carries an error code. */
	public static boolean handlerHeader(Context context, GXCHeader header, boolean showToast) {
		// A null header is not treated as an error; a header whose respCode is null or anything
		// but 0000 is.
		if (header == null || SUCCESS.equals(header.getRespCode())) {
			return false;
		}
		if (showToast) {
			showError(context, header, "请求失败");
		}
		return true;
	}

	/** Toasts the header's error text, or msg when the header has none. */
	public static void showError(Context context, GXCHeader header, String msg) {
		Toast.makeText(context, errorText(header, msg), Toast.LENGTH_SHORT).show();
	}

	public static void showErrorDialog(Context context, GXCHeader header, String msg, OnClickListener listener) {
		DialogAnotherUtil.showOkAlertDialog(context, errorText(header, msg), listener);
	}

	private static String errorText(GXCHeader header, String msg) {
		// A null or empty respDesc falls back to msg, so a failed header with no description shows
		// the caller's default text.
		return header != null && !TextUtils.isEmpty(header.getRespDesc()) ? header.getRespDesc() : msg;
	}
}
