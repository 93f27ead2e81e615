/*
 * Template for fragments: onCreateView has the subclass build its view in onChildCreateView,
 * passes that same view to initView, then returns it.
 */
package com.ai.yunxiao.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.QHwoyx.fragment.BaseFragment;

/** Base of the Yxb fragments: a subclass makes its view, then sets it up in initView. */
public abstract class YxBaseFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onChildCreateView(inflater, container, savedInstanceState);
		// initView gets whatever onChildCreateView returned, null included.
		initView(view);
		return view;
	}

	public abstract View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public abstract void initView(View view);
}
