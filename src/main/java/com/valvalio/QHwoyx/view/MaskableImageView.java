/*
 * drawableStateChanged runs whenever the view's drawable state changes, including pressed, and
 * there the colour filter is set or cleared to match isPressed.
 */
package com.valvalio.QHwoyx.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that shows it is pressed: while pressed its image is darkened by a mask.
 */
public class MaskableImageView extends ImageView {
	private static final int MASK = 0x66000000;

	public MaskableImageView(Context context) {
		super(context);
	}

	public MaskableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			// SRC_ATOP draws the mask only where the image has pixels, so transparent parts stay
			// clear.
			setColorFilter(MASK, PorterDuff.Mode.SRC_ATOP);
		} else {
			// Clears any colour filter, including one set from outside this class.
			clearColorFilter();
		}
	}
}
