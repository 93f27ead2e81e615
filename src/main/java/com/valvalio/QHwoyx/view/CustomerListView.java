package com.valvalio.QHwoyx.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that does not scroll, for use inside a scroll view: a vertical layout whose child i is the
 * adapter's row i. Rows are made again whenever the adapter's data changes, each given the old row
 * at its place to reuse. Without an adapter it is a plain vertical layout that views can be added to.
 */
public class CustomerListView extends LinearLayout {

	/** Told which row was clicked. */
	public interface OnContentViewClickListener {
		void onClickListener(View v, int position);
	}

	private BaseAdapter mAdapter;
	private OnContentViewClickListener mListener;
	/**
	 * One observer instance serves every adapter, so the old adapter can be unregistered with the
	 * same object that was registered.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			removeAllViews();
		}
	};

	public CustomerListView(Context context) {
		this(context, null);
	}

	public CustomerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			fillRows();
		}
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnContentViewClickLinstener(OnContentViewClickListener listener) {
		mListener = listener;
		// Rows that already exist get the listener now; rows built later get it in fillRows.
		// Passing null attaches nothing, and old handlers then find mListener null and do nothing.
		for (int i = 0; i < getChildCount(); i++) {
			listenTo(getChildAt(i), i);
		}
	}

	private void fillRows() {
		// Old rows are gathered before removeAllViews so getView can reuse them by position; e.g.
		// 3 old rows and a count of 5 reuse rows 0 to 2 and pass null for 3 and 4.
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViews();
		// mAdapter is non-null here, because only setAdapter with an adapter and that adapter's
		// observer call this.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View row = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
			addView(row);
			listenTo(row, i);
		}
	}

	private void listenTo(View row, final int position) {
		// With no listener, a row keeps whatever click handler getView gave it.
		if (mListener == null) {
			return;
		}
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again at click time because the listener may be cleared after the
				// handler was attached.
				if (mListener != null) {
					mListener.onClickListener(v, position);
				}
			}
		});
	}
}
