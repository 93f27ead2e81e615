/*
 * The constructor builds the whole tree itself: a vertical layout holding a header frame over a
 * content frame, both full width and content height. The open state is not a field but the content
 * frame's visibility, which expand writes, isExpanded reads and the header frame's click handler
 * flips. The header and content setters only swap what sits inside the two frames, so the click
 * handler and the open state survive them.
 */
package com.valvalio.QHwoyx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.QHwoyx.R;

/**
 * A header over a content part that opens and closes when the header is clicked (closed at first).
 * The header is a title line (setTitle) or a layout of one's own (setCustomHeader), held in a frame
 * with id item_header; the content is a layout (setContent). Setting a header or content replaces
 * the one before, so a recycled row never keeps the last row's views.
 */
public class ExpandableLayout extends LinearLayout {
	private final FrameLayout mHeaderFrame;
	private final FrameLayout mContentFrame;
	private final TextView mTitleView;
	private View mContentView;

	public ExpandableLayout(Context context) {
		this(context, null);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderFrame = new FrameLayout(context);
		// The fixed id lets code that holds only this view find the header frame with
		// findViewById.
		mHeaderFrame.setId(R.id.item_header);
		mTitleView = new TextView(context);
		// 10 dp in pixels; e.g. at density 2 the title gets 20 px of padding on each side.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mTitleView.setPadding(pad, pad, pad, pad);
		mHeaderFrame.addView(mTitleView);
		// Set on the frame rather than on the title, so a custom header put in later still opens
		// and closes the content.
		mHeaderFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expand(!isExpanded());
			}
		});
		mContentFrame = new FrameLayout(context);
		// GONE rather than INVISIBLE, so closed content takes no space.
		mContentFrame.setVisibility(GONE);
		addView(mHeaderFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(int resId) {
		mTitleView.setText(resId);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	/** Puts the layout in place of the header. */
	public void setCustomHeader(int layoutId) {
		// The default title view is removed too, so setTitle calls made after this change text
		// that is no longer on screen.
		mHeaderFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, mHeaderFrame, true);
	}

	/** Puts the layout in place of the content. */
	public void setContent(int layoutId) {
		mContentFrame.removeAllViews();
		// Inflated with attachToRoot false so the returned view is the layout's own root, kept for
		// getContentView; with true, inflate would return the frame instead.
		mContentView = LayoutInflater.from(getContext()).inflate(layoutId, mContentFrame, false);
		mContentFrame.addView(mContentView);
	}

	/** The root of the layout last given to setContent, or null. */
	public View getContentView() {
		return mContentView;
	}

	public void expand(boolean expand) {
		// No animation; the change shows on the next layout pass.
		mContentFrame.setVisibility(expand ? VISIBLE : GONE);
	}

	public boolean isExpanded() {
		return mContentFrame.getVisibility() == VISIBLE;
	}
}
