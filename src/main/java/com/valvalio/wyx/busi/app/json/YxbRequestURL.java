/*
 * Builds the address anew on every call, so it always follows whatever RequestURL.getURLHeader()
 * returns at that moment.
 */
package com.valvalio.wyx.busi.app.json;

import com.valvalio.QHwoyx.json.RequestURL;

/**
 * Address of the Yxb calls: on the same server as RequestURL, at mapp/json.do (the pages beside
 * it replace "json" in it).
 */
public class YxbRequestURL {

	public static String getURL() {
		return RequestURL.getURLHeader() + "/mapp/json.do";
	}
}
