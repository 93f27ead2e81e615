package com.valvalio.wyx.busi.app.json;

import com.valvalio.QHwoyx.json.RequestURL;

/**
 * Address of the Yxb calls: on the same server as RequestURL, under the path "json".
 */
public class YxbRequestURL {

	public static String getURL() {
		return RequestURL.getURLHeader() + "/json";
	}
}
