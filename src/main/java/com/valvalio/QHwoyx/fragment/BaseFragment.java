/*
 * Gives subclasses an inflater from onAttach, a JsonService created on request, and launch helpers
 * that build an explicit intent to a screen class with optional extras.
 */
package com.valvalio.QHwoyx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.valvalio.QHwoyx.json.JsonService;

/**
 * Base of the app's fragments: the request service (after initService), an inflater and screen
 * launching.
 */
public class BaseFragment extends Fragment {
	protected JsonService mJsonService;
	protected LayoutInflater mInflater;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Must be called after attach because it binds the service to getActivity(); mJsonService
	 * stays null until then.
	 */
	protected void initService() {
		mJsonService = new JsonService(getActivity());
	}

	public void launch(Class<?> clazz) {
		launch(clazz, null);
	}

	public void launch(Class<?> clazz, Bundle bundle) {
		startActivity(intent(clazz, bundle));
	}

	public void launchForResult(Class<?> clazz, int requestCode, Bundle bundle) {
		startActivityForResult(intent(clazz, bundle), requestCode);
	}

	private Intent intent(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(getActivity(), clazz);
		// A null bundle adds no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
