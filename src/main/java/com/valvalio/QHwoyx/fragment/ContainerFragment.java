/*
 * Gives each tab a FrameLayout with the id container, whose contents are managed by the child
 * fragment manager. The root fragment is placed only when the container is empty. addStack
 * replaces the shown fragment and records the step so it can be popped later.
 */
package com.valvalio.QHwoyx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valvalio.QHwoyx.R;

/**
 * A tab's page that holds a stack of fragments: its root fragment, and those added on top with
 * addStack (back takes them off again, see HomeViewPagerFragment.popStack).
 */
public abstract class ContainerFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		frame.setId(R.id.container);
		// After recreation the child manager restores its own fragments, so the root is not added
		// again on top of them.
		if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
			showRoot();
		}
		return frame;
	}

	protected abstract Fragment getRootFragment();

	/** Shows the root fragment again, with nothing stacked on it. */
	protected void showRoot() {
		FragmentManager fm = getChildFragmentManager();
		// Pops every recorded step first, so the replace that follows leaves the root alone with
		// an empty back stack.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().replace(R.id.container, getRootFragment()).commit();
	}

	public void addStack(Fragment fragment) {
		getChildFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null)
				.commit();
	}
}
