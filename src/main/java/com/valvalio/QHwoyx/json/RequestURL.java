/*
 * Builds the app's request addresses by putting a base address in front of fixed paths, and a
 * stored preference can override that base.
 */
package com.valvalio.QHwoyx.json;

import com.valvalio.QHwoyx.util.PrefUtility;

public class RequestURL {

	public static String URL_HEADER = "http://shop.example:8080/";
	public static String WO_SCHOOL_PAY = "/emallcardorder/completion.do?payType=2&orderCode=%s&orderTitle=选号卡";
	public static String SIMPLE_ORDER = "/showProSimDetForApp.do?server_type=0&developId=gxlt10016";

	public static String getURL() {
		return getURLHeader() + "/cssapp/mapp/json.do";
	}

	/**
	 * The order code replaces the single %s in WO_SCHOOL_PAY before the base address is put in
	 * front.
	 */
	public static String getWoSchoolPayUrl(String orderCode) {
		return getURLHeader() + String.format(WO_SCHOOL_PAY, orderCode);
	}

	public static String getSimpleOrderUrl() {
		return getURLHeader() + SIMPLE_ORDER;
	}

	/**
	 * Reads the preference dev_url and falls back to URL_HEADER when it is absent. Every getter
	 * calls this on each use, so an override applies to all of them.
	 */
	public static String getURLHeader() {
		return PrefUtility.get("dev_url", URL_HEADER);
	}

}
