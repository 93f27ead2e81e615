/*
 * Adds one call to RecyclerView: willRefresh tells the current adapter that its whole data set
 * changed, so the RecyclerView binds its rows again; with no adapter it does nothing.
 */
package com.valvalio.QHwoyx.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The home feed's RecyclerView. willRefresh binds the shown rows again, so that what they show from
 * outside the feed (such as the user's name) is brought up to date when the home page comes back.
 */
public class RecyclerScrollerView extends RecyclerView {

	public RecyclerScrollerView(Context context) {
		super(context);
	}

	public RecyclerScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void willRefresh() {
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}
}
