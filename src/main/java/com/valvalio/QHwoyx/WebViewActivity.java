/*
 * Loads getUrl() into a WebView with JavaScript enabled. Every link goes first to the card reader,
 * then to onLink, which subclasses override to take links themselves. A "postdata" extra makes the
 * first load a POST of its bytes. Back steps through the page history before closing the screen.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvalio.QHwoyx.idcard.WebCardReader;

/** A web page (extras url, optional title and postdata); its links load in the same page. */
public class WebViewActivity extends BaseActivity {
	protected WebView mWebView;
	/** The business pages' callnative:// calls to the card readers. */
	private WebCardReader mWebCardReader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		mWebView = (WebView) findViewById(R.id.webview);
		mWebCardReader = new WebCardReader(this, mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The card reader gets first pick, so a subclass's onLink never sees the URLs it
				// takes.
				if (mWebCardReader.processUrl(url)) return true;
				return onLink(url);
			}
		});
		String postData = getIntent().getStringExtra("postdata");
		if (postData != null) {
			mWebView.postUrl(getUrl(), postData.getBytes());
		} else {
			mWebView.loadUrl(getUrl());
		}
	}

	/**
	 * Subclasses return a fixed page here; the base reads the "url" extra, which is null when
	 * absent.
	 */
	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}

	/** A clicked link: true when another screen took it, false to load it here. */
	protected boolean onLink(String url) {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
