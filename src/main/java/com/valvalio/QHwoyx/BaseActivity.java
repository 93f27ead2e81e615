/*
 * Shared base for the app's screens. onCreate prepares the request service and inflater.
 * setContentView then wires the optional toolbar and title view and injects views, and onStart
 * starts location when a subclass asked for it. Subclasses must call super.onCreate before using
 * mJsonService, and must set getLoacation before onStart runs.
 */
package com.valvalio.QHwoyx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.LocationUtil;

import java.util.HashMap;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: the request service, the toolbar (when the layout includes
 * layout/toolbar) with its title, view injection, screen launching and the "params" extra.
 */
public class BaseActivity extends AppCompatActivity {
	public JsonService mJsonService;
	protected LayoutInflater mInflater;
	protected Toolbar mActionBarToolbar;
	/** Set in onCreate to start the location service when the screen starts. */
	protected boolean getLoacation;
	private TextView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJsonService = new JsonService(this);
		mInflater = LayoutInflater.from(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (getLoacation) {
			// The screen itself becomes the location listener when it implements
			// LocationUtil.LocationListener; otherwise null is passed.
			LocationUtil.startLocationService(this instanceof LocationUtil.LocationListener ? (LocationUtil.LocationListener) this : null);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Both views are optional; layouts without them leave the fields null and skip the toolbar
		// setup.
		mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitleView = (TextView) findViewById(R.id.toolbar_title);
		if (mActionBarToolbar != null) {
			// setDisplayOptions needs the support action bar, which only exists once the toolbar
			// is installed here.
			setSupportActionBar(mActionBarToolbar);
			setDisplayOptions();
		}
		if (mTitleView != null) {
			// Shows the activity's current title, by default its label.
			mTitleView.setText(getTitle());
		}
		// Injection runs after the layout is set so that the annotated views can be found.
		ButterKnife.inject(this);
	}

	/** Shows the back arrow; the title is shown by getTitleView instead of the bar's own. */
	protected void setDisplayOptions() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
	}

	public ActionBar getActionBarToolbar() {
		return getSupportActionBar();
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow acts like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void launch(Class<?> clazz) {
		launch(clazz, null);
	}

	public void launch(Class<?> clazz, Bundle bundle) {
		launch(intent(clazz, bundle));
	}

	public void launch(Intent intent) {
		startActivity(intent);
	}

	public void launchForResult(Class<?> clazz, int requestCode, Bundle bundle) {
		startActivityForResult(intent(clazz, bundle), requestCode);
	}

	/**
	 * Shared by launch and launchForResult; a null bundle adds no extras.
	 */
	private Intent intent(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

	/** The "params" extra the screen was started with, or null. */
	@SuppressWarnings("unchecked")
	public HashMap<String, String> getParamsMap() {
		return (HashMap<String, String>) getIntent().getSerializableExtra(Constants.PARAM_PARAMS);
	}

	public String getParam(String key) {
		HashMap<String, String> params = getParamsMap();
		// Null when the screen got no params map or the key is absent.
		return params == null ? null : params.get(key);
	}
}
