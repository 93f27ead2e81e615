package com.valvalio.QHwoyx;

import android.os.Bundle;

import com.valvalio.QHwoyx.fragment.WoyxMessageCenterFragment;

/** The message centre (消息中心): the user's messages (YX002). */
public class MessageCenerActivity extends BaseActivity {
	private WoyxMessageCenterFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		mFragment = WoyxMessageCenterFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// the fragment's list exists from here on
		mFragment.initData();
	}
}
