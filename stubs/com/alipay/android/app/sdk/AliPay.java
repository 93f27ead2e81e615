/*
 * Stand-in for the Alipay SDK (com.alipay.android.app.sdk), which no registry serves. A billing
 * service is not rebuilt: pay() takes no money. It keeps the order it was asked to pay and answers
 * unpaid ("resultStatus=unpaid"); only a test's own call to setPaid(true) makes it answer
 * "resultStatus=paid".
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class AliPay {
	private static volatile boolean sPaid;
	private static volatile String sLastOrder;

	public AliPay(Activity activity, Handler handler) {
	}

	/** Blocks as a payment would and returns its result; call it off the main thread. */
	public String pay(String orderInfo) {
		sLastOrder = orderInfo;
		Log.i("AliPay", "asked to pay: " + orderInfo);
		return sPaid ? "resultStatus=paid" : "resultStatus=unpaid";
	}

	/** For tests only. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** The order info last asked to be paid, or null. */
	public static String getLastOrder() {
		return sLastOrder;
	}
}
