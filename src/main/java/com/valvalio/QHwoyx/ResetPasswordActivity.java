/*
 * Shows the password reset page; since onLink is not overridden, every link loads in place.
 */
package com.valvalio.QHwoyx;

/** The password reset page (找回密码) of the registration site. */
public class ResetPasswordActivity extends WebViewActivity {

	@Override
	protected String getUrl() {
		return "http://reg.example/reg/?type=pwd&over=1";
	}
}
