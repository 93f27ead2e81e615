/*
 * fillRows makes every adapter row a child, onMeasure measures each at its own width, and onLayout
 * places them side by side, shifted left by mScrollX. Scrolling is only a change to mScrollX
 * followed by a new layout: the gesture detector's onScroll and setSelection both go through
 * scrollTo, which keeps mScrollX between 0 and the amount the content overhangs the view.
 * mContentWidth, the input to that bound, is set in onMeasure, so it is only current after a
 * measure pass.
 */
package com.valvalio.QHwoyx.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that runs sideways: the adapter's rows side by side, scrolled by dragging, a tapped row
 * reported to the OnItemClickListener. Meant for short lists (all rows are made).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Pixels the content is shifted left; 0 puts the first row at the left padding.
	 */
	private int mScrollX;
	/**
	 * Total row width plus horizontal padding, from the last onMeasure.
	 */
	private int mContentWidth;
	private final GestureDetector mGestures;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// The down event must be claimed, or the detector never gets the moves that follow
				// and onScroll is not called.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the finger's travel since the last scroll event and is positive when
				// dragging left, so the content follows the finger.
				scrollTo(mScrollX + (int) dx);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Child bounds from onLayout already include the scroll shift, so the touch x
					// can be compared with them directly; only x is tested.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Goes through AdapterView so the OnItemClickListener gets the row, its
						// index and the adapter's id for it.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mScrollX = 0;
		removeAllViewsInLayout();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			fillRows();
		}
	}

	private void fillRows() {
		// Old rows are gathered before removal and offered back to getView by position as
		// convertView.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View row = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams lp = row.getLayoutParams();
			// addViewInLayout with true skips a layout request per row, and one request follows
			// the loop. Rows without layout params get WRAP_CONTENT width and MATCH_PARENT height.
			addViewInLayout(row, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		// No selection is kept, so there is no selected view.
		return null;
	}

	@Override
	public void setSelection(int position) {
		View child = getChildAt(position);
		if (child != null) {
			// getLeft already includes the shift of -mScrollX, so adding mScrollX gives the row's
			// offset in the content; e.g. left 50 with mScrollX 120 scrolls to 170, which moves
			// that row to left 0.
			scrollTo(child.getLeft() + mScrollX);
		}
	}

	private void scrollTo(int x) {
		// The upper bound is how far the content overhangs the view; when the content is narrower
		// that bound is negative and the max with 0 wins, so a short list never scrolls. E.g.
		// content 900 and width 600 keep mScrollX within 0 to 300.
		mScrollX = Math.max(0, Math.min(x, mContentWidth - getWidth()));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows may be at most the height inside the padding, or unlimited when the parent gives no
		// limit.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
						- getPaddingBottom(), MeasureSpec.AT_MOST);
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A row with a fixed width gets exactly that width; MATCH_PARENT and WRAP_CONTENT rows
			// are measured with no width limit, at their natural width.
			child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		mContentWidth = width + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(mContentWidth, widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Clamped again with the final width, since the content or the view may have changed size
		// since the last scrollTo.
		mScrollX = Math.max(0, Math.min(mScrollX, mContentWidth - (r - l)));
		int x = getPaddingLeft() - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector, which handles both drags and taps.
		return mGestures.onTouchEvent(ev);
	}
}
