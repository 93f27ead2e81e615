/*
 * Opens the registration page and watches the links it follows; a link carrying a username ends
 * the screen with that name as its result.
 */
package com.valvalio.QHwoyx;

import android.content.Intent;

import com.valvalio.QHwoyx.util.UrlParamsDecoder;

/**
 * Registration (the same page as LoginActivity's personal one). When the page goes on to an
 * address with a username, that name is returned as the result ("username").
 */
public class MPRegisteredActivity extends WebViewActivity {

	@Override
	protected String getUrl() {
		return "http://reg.example/reg/?type=gr&over=1";
	}

	@Override
	protected boolean onLink(String url) {
		String userName = UrlParamsDecoder.URLRequest(url).get("username");
		// With no username yet, false lets WebViewActivity load the link in the page.
		if (userName == null) {
			return false;
		}
		setResult(RESULT_OK, new Intent().putExtra("username", userName));
		finish();
		return true;
	}
}
