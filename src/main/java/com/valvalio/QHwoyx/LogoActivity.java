/*
 * Logo screen that waits 1.5 seconds and then moves on. The delayed task opens SplashActivity on
 * the first start and records that start, so later starts skip it; otherwise it opens
 * MainActivity. Either way this activity finishes. HomeViewHolder.init runs at once, before the
 * delay ends.
 */
package com.valvalio.QHwoyx;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.valvalio.QHwoyx.fragment.viewholder.HomeViewHolder;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.app.mapp.model.rsp.S0002Response;
import com.valvalio.wyx.busi.app.json.JsonService;

public class LogoActivity extends BaseActivity {

	private ImageView logoImageView;
	JsonService mJsonService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLoacation = true;
		setContentView(R.layout.logo_layout);
		logoImageView = (ImageView) findViewById(R.id.logo_imv);
		mJsonService = new JsonService(this);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFirstStart()) {
					launch(SplashActivity.class);
					setFirstStart();
					finish();
				} else {
							launchMain();
				}
			}
		}, 1500);

		HomeViewHolder.init();
	}

	private void launchMain() {
		launch(MainActivity.class);
		finish();
	}

	private boolean isFirstStart() {
		// Defaults to true, so a missing preference counts as a first start.
		return PrefUtility.getBoolean("first_start", true);
	}

	private void setFirstStart() {
		PrefUtility.put("first_start", false);
	}

	private void onLoginFailed() {
		AppUtility.getInstance().setMainInfo(null);
		launchMain();

	}

	private void onLoginSuccess(Context context, S0002Response response) {
		AppUtility.getInstance().setMainInfo(response);
		launchMain();
	}

}
