/*
 * Adds nothing to ScrollView; the two constructors let the view be made in code or inflated from
 * layout XML, which uses the (Context, AttributeSet) one.
 */
package com.valvalio.QHwoyx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view at the root of a product's page: a plain ScrollView, which the page brings back to
 * its top with smoothScrollTo.
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
