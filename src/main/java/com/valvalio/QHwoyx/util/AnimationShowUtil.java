/*
 * Each call sets the view's visibility at once, then plays a 300 ms alpha animation over it.
 */
package com.valvalio.QHwoyx.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Shows or hides a view with a fade. A view already in the asked state is left as it is.
 */
public class AnimationShowUtil {
	private static final long DURATION = 300;

	public static void animateShow(View view) {
		// INVISIBLE does not count as VISIBLE, so animateShow fades an INVISIBLE view in; a second
		// call in a row returns early.
		if (view.getVisibility() == View.VISIBLE) {
			return;
		}
		view.setVisibility(View.VISIBLE);
		fade(view, 0f, 1f);
	}

	public static void animateGone(View view) {
		if (view.getVisibility() == View.GONE) {
			return;
		}
		view.setVisibility(View.GONE);
		fade(view, 1f, 0f);
	}

	private static void fade(View view, float from, float to) {
		AlphaAnimation fade = new AlphaAnimation(from, to);
		fade.setDuration(DURATION);
		view.startAnimation(fade);
	}
}
