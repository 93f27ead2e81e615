/*
 * Fills the single profile_info text view once in onCreate from AppUtility's current UserInfo. A
 * null user shows not_logged_in; otherwise the profile_info format string gets name, user code,
 * province, city and channel id.
 */
package com.ai.yunxiao.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.app.mapp.model.rsp.UserInfo;

/** The logged-in user's profile (个人信息). */
public class ProfileActivity extends YxBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		UserInfo user = AppUtility.getInstance().getUserInfo();
		TextView info = (TextView) findViewById(R.id.profile_info);
		if (user == null) {
			info.setText(R.string.not_logged_in);
		} else {
			// This argument order must match the placeholders of R.string.profile_info.
			info.setText(getString(R.string.profile_info, user.getUserName(), user.getUserCode(),
					user.getProvince(), user.getCity(), user.getChannelId()));
		}
	}
}
