/*
 * Shows the welcome layout until its button is pressed, then starts MainActivity and finishes so
 * that back does not return here.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.view.View;

/** The welcome page of the first run; its button goes on to MainActivity. */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		findViewById(R.id.splash_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launch(MainActivity.class);
				finish();
			}
		});
	}
}
