/*
 * Builds the goods list address from the URL header, the module id parameter and the search
 * keyword, for the inherited page to load.
 */
package com.valvalio.QHwoyx;

import com.valvalio.QHwoyx.json.RequestURL;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.PromotionParseUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The shop's goods search: the goods list of the "params" module (all without one) holding the
 * "search" keyword; a clicked goods opens its detail screen.
 */
public class SearchActivity extends DetailWebViewActivity {

	@Override
	protected String getUrl() {
		String moduleId = getParam(Constants.PARAM_MODULEID);
		String keyword = getIntent().getStringExtra(Constants.PARAM_SEARCH);
		try {
			return RequestURL.getURLHeader() + "/" + PromotionParseUtil.GOODLIST + "?moduleId="
					+ (moduleId == null ? "" : moduleId) + "&search="
					+ URLEncoder.encode(keyword == null ? "" : keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
