/*
 * Relies on CompoundButton for its state and clicks: setClickable lets taps reach the click
 * handling that toggles the checked state and tells the listener. Its own code only sizes the view
 * and draws the current state, and setChecked adds invalidate so each change is redrawn.
 */
package com.valvalio.QHwoyx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a click turns it over and tells the OnCheckedChangeListener. Drawn as a rounded
 * track, orange when on and grey when off, with the white knob at the right when on.
 */
public class MySwitch extends CompoundButton {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();

	public MySwitch(Context context) {
		this(context, null);
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// No background, so only the drawn track shows.
		setBackground(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// 48 by 28 dp unless the parent demands another size; e.g. at density 2 it asks for 96 by
		// 56 px.
		setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		mTrack.set(0, 0, getWidth(), h);
		mPaint.setColor(isChecked() ? 0xFFFF7700 : 0xFFCCCCCC);
		// A corner radius of half the height makes both ends of the track semicircles.
		canvas.drawRoundRect(mTrack, h / 2, h / 2, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		// The knob's radius is 2 px less than the track's end, leaving a thin ring of track around
		// it.
		float r = h / 2 - 2;
		// The knob's centre sits half a height in from the left or right end, so it fills that end
		// cap.
		canvas.drawCircle(isChecked() ? getWidth() - h / 2 : h / 2, h / 2, r, mPaint);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}
}
