/*
 * Offers a choice between old-user and new-user processing. Either button opens
 * UserWebViewActivity with the extra "user" set to "old" or "new", then finishes this screen. Both
 * buttons share one outlined rectangle background drawn in code.
 */
package com.valvalio.QHwoyx;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class IPhoneSixActivity extends BaseActivity implements View.OnClickListener {

	private Button oldUsetButton;
	private Button newUsetButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iphone_six);
		initView();
	}

	/**
	 * View.setBackground exists only from API 16; the annotation marks this method for that level,
	 * and no runtime version check is made here.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initView() {
		oldUsetButton = (Button) findViewById(R.id.oldUserProcessButton);
		newUsetButton = (Button) findViewById(R.id.newUserProcessButton);
		// One GradientDrawable instance serves both buttons, giving a 1-pixel black stroke around
		// a transparent fill.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setStroke(1, Color.BLACK);
		drawable.setColor(Color.TRANSPARENT);
		oldUsetButton.setBackground(drawable);
		newUsetButton.setBackground(drawable);
		oldUsetButton.setOnClickListener(this);
		newUsetButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oldUserProcessButton:
			Intent oldIntent = new Intent(IPhoneSixActivity.this, UserWebViewActivity.class);
			oldIntent.putExtra("user", "old");
			startActivity(oldIntent);
			// Finishing after startActivity removes this chooser from the back stack, so Back from
			// the web view skips it.
			finish();
			break;
		case R.id.newUserProcessButton:
			Intent intent = new Intent(IPhoneSixActivity.this, UserWebViewActivity.class);
			intent.putExtra("user", "new");
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

}
