/*
 * Hosts a WoyxMessageCenterFragment in the container and wires the filter button to it. Each click
 * passes the current order and express code text to the fragment's doFilt, and each onStart
 * reloads the fragment's data.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valvalio.QHwoyx.fragment.WoyxMessageCenterFragment;

/** The message centre (消息中心): the user's messages (YX002), narrowed by order and express number. */
public class MessageCenerActivity extends BaseActivity {
	private WoyxMessageCenterFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		// A new fragment is made on every onCreate, and replace swaps out any fragment already in
		// the container.
		mFragment = WoyxMessageCenterFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
		final EditText orderCode = (EditText) findViewById(R.id.message_order_code);
		final EditText expressCode = (EditText) findViewById(R.id.message_express_code);
		findViewById(R.id.message_filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read at click time; empty fields go to doFilt as empty strings.
				mFragment.doFilt(orderCode.getText().toString(), expressCode.getText().toString());
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// the fragment's list exists from here on
		mFragment.initData();
	}
}
