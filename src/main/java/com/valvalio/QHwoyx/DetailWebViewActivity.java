/*
 * Routes each link the page follows through PromotionParseUtil and hands its boolean result back
 * to WebViewActivity.
 */
package com.valvalio.QHwoyx;

import com.valvalio.QHwoyx.util.PromotionParseUtil;

/**
 * A web page (extras url, title) whose links go through PromotionParseUtil: goods lists, goods
 * details and order searches open their screens, other pages load here.
 */
public class DetailWebViewActivity extends WebViewActivity {

	@Override
	protected boolean onLink(String url) {
		return PromotionParseUtil.parsePromotionUrl(this, url);
	}
}
