/*
 * After the base onCreate, passes this activity and getParamsMap() to ShareUtil.showShare; it lays
 * out no view of its own.
 */
package com.ai.yunxiao.ui;

import android.os.Bundle;

import com.ai.yunxiao.util.ShareUtil;

/** Shows the share panel for the app or a product (the "params" extra: name, img, desc, shareurl). */
public class CreateDialogActivity extends YxBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareUtil.showShare(this, getParamsMap());
	}
}
