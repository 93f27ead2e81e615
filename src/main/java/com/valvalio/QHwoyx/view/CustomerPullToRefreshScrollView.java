/*
 * Adds no behaviour to the library's PullToRefreshScrollView; with the code and XML constructors
 * it can be named in layouts, and its mode and refresh listener are set by whoever uses it.
 */
package com.valvalio.QHwoyx.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * The order search screen's page: a scroll view that loads more when pulled at its end (with the
 * mode PULL_FROM_END). The views given to it in a layout are its scrolled content.
 */
public class CustomerPullToRefreshScrollView extends PullToRefreshScrollView {

	public CustomerPullToRefreshScrollView(Context context) {
		super(context);
	}

	public CustomerPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
