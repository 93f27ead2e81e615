/*
 * Stand-in for WeChat pay (the app's WeixinPay entry, which hands an order to the WeChat client),
 * which no registry serves. A billing service is not rebuilt: pay() takes no money. It keeps the
 * order code and tells the user the order is unpaid ("微信支付未完成"); only a test's own call to
 * setPaid(true) makes it report "微信支付成功".
 */
package com.valvalio.QHwoyx.util;

import android.util.Log;

import com.valvalio.QHwoyx.BaseActivity;

public class WeixinPay {
	private static volatile boolean sPaid;
	private static volatile String sLastOrderCode;
	private final String mOrderCode;
	private final BaseActivity mContext;

	public WeixinPay(String orderCode, BaseActivity context) {
		mOrderCode = orderCode;
		mContext = context;
	}

	public void pay() {
		sLastOrderCode = mOrderCode;
		Log.i("WeixinPay", "asked to pay order " + mOrderCode);
		ToastUtil.show(mContext, sPaid ? "微信支付成功" : "微信支付未完成");
	}

	/** For tests only. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** The order code last asked to be paid, or null. */
	public static String getLastOrderCode() {
		return sLastOrderCode;
	}
}
