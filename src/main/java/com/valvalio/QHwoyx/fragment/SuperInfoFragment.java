/*
 * Picks its root from the login state each time showRoot runs: settings when AppUtility holds main
 * info, the login form otherwise. setMenuId compares that state with the shown root and rebuilds
 * the root on a mismatch.
 */
package com.valvalio.QHwoyx.fragment;

import android.support.v4.app.Fragment;

import com.valvalio.QHwoyx.MainActivity;
import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.util.AppUtility;

/**
 * The user tab: the login form, or once logged in the user's settings (version, update,
 * logout). setMenuId comes on each showing of the tab, after a login (null) and a logout ("").
 */
public class SuperInfoFragment extends ContainerFragment {

	public static SuperInfoFragment newInstance() {
		return new SuperInfoFragment();
	}

	@Override
	protected Fragment getRootFragment() {
		return isLoggedIn() ? SettingFragment.newInstance() : LoginFragment2.newInstance();
	}

	/** Swaps login form and settings when the login state no longer matches what is shown. */
	public void setMenuId(String menuId) {
		// For example, with LoginFragment2 shown and a user now logged in, the test is true ==
		// true and settings replace the form; when state and view already match, any stacked pages
		// stay in place.
		if (isAdded() && (getChildFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment2) == isLoggedIn()) {
			showRoot();
		}
	}

	/** Back on the shown tab (e.g. from the settings screen, after a logout there): the state is shown again. */
	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			((MainActivity) getActivity()).setFragment(null);
		}
	}

	private static boolean isLoggedIn() {
		return AppUtility.getInstance().getMainInfo() != null;
	}
}
