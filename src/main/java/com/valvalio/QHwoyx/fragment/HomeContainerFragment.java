/*
 * Uses one HomeFragment, made along with this object, as its root and forwards the suspend and
 * refresh calls to it.
 */
package com.valvalio.QHwoyx.fragment;

import android.support.v4.app.Fragment;

/** The home tab: the home feed, with the pages opened from it stacked on top. */
public class HomeContainerFragment extends ContainerFragment {
	/**
	 * Kept in a field so setSuspend and refreshData still reach the root while other pages are
	 * stacked over it.
	 */
	private final HomeFragment homeFragment = HomeFragment.newInstance();

	public static HomeContainerFragment newInstance() {
		return new HomeContainerFragment();
	}

	@Override
	protected Fragment getRootFragment() {
		return homeFragment;
	}

	/** Stops (true) or restarts the feed's banner rotation. */
	public void setSuspend(boolean isSuspend) {
		homeFragment.setSuspend(isSuspend);
	}

	public void refreshData() {
		homeFragment.refreshData();
	}
}
