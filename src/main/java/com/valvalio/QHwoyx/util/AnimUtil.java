/*
 * Moves the view sideways and back by up to 8 dp over half a second.
 */
package com.valvalio.QHwoyx.util;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations that point the user at a field.
 */
public class AnimUtil {

	/** Shakes the view sideways a few times, e.g. an empty field that must be filled. */
	public static void shakeView(Context context, View view) {
		float dx = 8 * context.getResources().getDisplayMetrics().density;
		TranslateAnimation shake = new TranslateAnimation(0, dx, 0, 0);
		shake.setDuration(500);
		// CycleInterpolator(4) runs four sine cycles, so the offset swings between +dx and -dx
		// four times and ends at 0.
		shake.setInterpolator(new CycleInterpolator(4));
		view.startAnimation(shake);
	}
}
