/*
 * Overrides only link handling: the boolean from parsePromotionUrl goes back to WebViewActivity as
 * onLink's result.
 */
package com.ai.yunxiao.ui;

import com.ai.yunxiao.util.PromotionParseUtil;
import com.valvalio.QHwoyx.WebViewActivity;

/**
 * The Yxb web page (extras url, postdata, params): a clicked link goes through the Yxb
 * PromotionParseUtil, which shares, opens the profile, or leaves the page to load here.
 */
public class YxMainActivity extends WebViewActivity {

	@Override
	protected boolean onLink(String url) {
		return PromotionParseUtil.parsePromotionUrl(this, url);
	}
}
