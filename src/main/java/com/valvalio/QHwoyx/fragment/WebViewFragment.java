/*
 * Keeps the address in mUrl and loads it when the view is made, or at once if the view already
 * exists. Every clicked link goes to onLink, and a true result stops the WebView from loading it.
 */
package com.valvalio.QHwoyx.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web page in a fragment; the page is set with setUrl, before or after the view is made. */
public class WebViewFragment extends BaseFragment {
	private WebView mWebView;
	private String mUrl;

	public static WebViewFragment newInstance() {
		return new WebViewFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return onLink(url);
			}
		});
		// A URL set before the view existed is loaded here, and a recreated view loads the latest
		// URL again.
		if (mUrl != null) {
			mWebView.loadUrl(mUrl);
		}
		return mWebView;
	}

	public void setUrl(String url) {
		mUrl = url;
		if (mWebView != null) {
			mWebView.loadUrl(url);
		}
	}

	/** A clicked link: true when another screen took it, false to load it here. */
	protected boolean onLink(String url) {
		return false;
	}
}
