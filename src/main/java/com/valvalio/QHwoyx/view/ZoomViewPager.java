/*
 * The constructor installs a page transformer that the pager calls for every page on each scroll
 * step, with position being the page's offset from the current one in pages. While disabled, both
 * touch methods return false, so the pager neither takes touches from its pages nor scrolls.
 */
package com.valvalio.QHwoyx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose pages shrink a little while they are swiped, and also fade when fading is on.
 * When disabled it ignores swipes: its page then changes only through setCurrentItem (e.g. from a
 * tab bar).
 */
public class ZoomViewPager extends ViewPager {
	private static final float MIN_SCALE = 0.85f;
	private boolean mDisabled;
	private boolean mFadeEnabled = true;

	public ZoomViewPager(Context context) {
		this(context, null);
	}

	public ZoomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// shown is 1 for the centred page and falls to 0 at one page away; e.g. position
				// -0.4 gives shown 0.6 and scale 0.85 + 0.15 × 0.6 = 0.94.
				float shown = 1 - Math.min(1, Math.abs(position));
				float scale = MIN_SCALE + (1 - MIN_SCALE) * shown;
				page.setScaleX(scale);
				page.setScaleY(scale);
				// With fading off the alpha is set back to 1, so a page faded before the switch
				// does not stay faded.
				page.setAlpha(mFadeEnabled ? shown : 1);
			}
		});
	}

	public void setDisabled(boolean disabled) {
		mDisabled = disabled;
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		mFadeEnabled = fadeEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mDisabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !mDisabled && super.onTouchEvent(ev);
	}
}
