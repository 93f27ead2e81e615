/*
 * onMeasure and onLayout walk the visible children with the same line-breaking rule, so the places
 * laid out match the size measured. mSpacing separates items along a line and also separates
 * lines. Click handlers are attached per child, by onViewAdded for children added after a listener
 * is set and by setOnItemClickListener for those already there. The reported index is looked up
 * when the click happens.
 */
package com.valvalio.QHwoyx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, going on to a new line when one does not fit. A click on a
 * child is reported with the child's index.
 */
public class FlowLayout extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(View v, int index);
	}

	/**
	 * 8 dp in pixels, used both as the gap between items and as the gap between lines.
	 */
	private final int mSpacing;
	private OnItemClickListener mListener;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
		for (int i = 0; i < getChildCount(); i++) {
			listenTo(getChildAt(i));
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Without a listener, children keep their own click handlers.
		if (mListener != null) {
			listenTo(child);
		}
	}

	private void listenTo(View child) {
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// indexOfChild is read at click time, so the index stays right after children
					// before this one are added or removed.
					mListener.onItemClick(v, indexOfChild(v));
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width means no limit, so every child stays on one line.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// x > 0 lets a child wider than the line sit alone on its line without an empty line
			// before it. E.g. maxWidth 100, spacing 8, widths 40, 40, 40: x goes 48, then 96, then
			// 96 + 40 > 100, so the third child starts a new line.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			x += w + mSpacing;
			// x already includes the gap after this child, so the gap is taken off to get the
			// line's true width.
			widest = Math.max(widest, x - mSpacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int width = widest + getPaddingLeft() + getPaddingRight();
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The width comes from the final bounds; the break rule below repeats the one in
		// onMeasure.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			child.layout(left, top, left + w, top + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
