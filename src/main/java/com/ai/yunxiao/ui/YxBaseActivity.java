/*
 * Creates one JsonService per activity instance in onCreate, after the base setup, and exposes it
 * to subclasses and callers.
 */
package com.ai.yunxiao.ui;

import android.os.Bundle;

import com.valvalio.QHwoyx.BaseActivity;
import com.valvalio.wyx.busi.app.json.JsonService;

/**
 * Base of the Yxb screens: a BaseActivity (toolbar, view injection, launching) that also holds
 * the Yxb request service.
 */
public class YxBaseActivity extends BaseActivity {
	private JsonService mCfbJsonService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCfbJsonService = new JsonService(this);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public JsonService getCfbJsonService() {
		return mCfbJsonService;
	}
}
