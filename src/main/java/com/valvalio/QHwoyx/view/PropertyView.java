/*
 * The constructor stacks a title TextView over a FlowLayout. setAdapter moves the observer to the
 * new adapter and fills the FlowLayout with one view per item, which the observer redoes on each
 * change. Clicks on values go to the FlowLayout's listener; selectProperty and unSelectProperty
 * set the selected state by index, and nothing here changes the selection on a click, so the
 * caller must do it.
 */
package com.valvalio.QHwoyx.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One property of a product (colour, number, package...): its title over its values, which flow
 * along the lines. The values are the adapter's views, made again whenever its data changes; one
 * value at a time is shown selected.
 */
public class PropertyView extends LinearLayout {
	private final TextView mTitleView;
	private final FlowLayout mValuesView;
	private BaseAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillValues();
		}

		@Override
		public void onInvalidated() {
			mValuesView.removeAllViews();
		}
	};

	public PropertyView(Context context) {
		this(context, null);
	}

	public PropertyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 8 dp in pixels, used above and below the title.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		mTitleView = new TextView(context);
		mTitleView.setPadding(0, pad, 0, pad);
		mValuesView = new FlowLayout(context);
		addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mValuesView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(int resId) {
		mTitleView.setText(resId);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mValuesView.removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			fillValues();
		}
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnPropertyClickListener(FlowLayout.OnItemClickListener listener) {
		// Passed straight to the FlowLayout, which reports the value's index at click time.
		mValuesView.setOnItemClickListener(listener);
	}

	/** Shows the value at index selected and the others not. */
	public void selectProperty(int index) {
		for (int i = 0; i < mValuesView.getChildCount(); i++) {
			// A negative or too-large index leaves every value unselected.
			mValuesView.getChildAt(i).setSelected(i == index);
		}
	}

	public void unSelectProperty(int index) {
		View value = mValuesView.getChildAt(index);
		// getChildAt gives null for an index out of range, so such an index is ignored.
		if (value != null) {
			value.setSelected(false);
		}
	}

	private void fillValues() {
		// Values are always made new, with no convertView, so selected states are lost on each
		// data change and must be set again.
		mValuesView.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Each addView reaches FlowLayout.onViewAdded, which attaches the click handler when a
			// listener is set.
			mValuesView.addView(mAdapter.getView(i, null, mValuesView));
		}
	}
}
