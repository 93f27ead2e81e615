/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which Maven Central
 * serves only as an apklib (sources). A small working replacement with the members the app calls:
 * a vertical layout around the refreshable view, with a label at each end. Dragging past the start
 * (or end) of the refreshable view by more than a threshold and letting go starts a refresh: the
 * label shows "加载中..." and the OnRefreshListener2 is called; onRefreshComplete() ends it. The
 * mode comes from setMode or the ptrMode attribute (default PULL_FROM_START). Children given in
 * XML go into the refreshable view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.QHwoyx.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int NONE = 0, START = 1, END = -1;

	private final T mRefreshableView;
	private final TextView mStartLabel;
	private final TextView mEndLabel;
	private final int mTouchSlop;
	private final int mThreshold;
	private boolean mBuilt;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private int mPulling = NONE;
	private float mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			mMode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.ordinal())];
			a.recycle();
		}
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (48 * getResources().getDisplayMetrics().density);
		mStartLabel = label(context);
		mEndLabel = label(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mStartLabel);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mEndLabel);
		mBuilt = true;
	}

	private static TextView label(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 16, 0, 16);
		tv.setVisibility(GONE);
		return tv;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first line, so a pull down can start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last line, so a pull up can start. */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * If the refreshable view is not a ViewGroup, the child is added to this layout instead; the
	 * library throws UnsupportedOperationException in that case.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mBuilt && mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mPulling = NONE;
		mStartLabel.setVisibility(GONE);
		mEndLabel.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	/** Notes where a touch starts and whether it has become a pull; true once it has. */
	private boolean track(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mInitialY = ev.getY();
			mPulling = NONE;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == NONE) {
			float dy = ev.getY() - mInitialY;
			if (dy > mTouchSlop && mMode.showStart() && isReadyForPullStart()) {
				mPulling = START;
			} else if (-dy > mTouchSlop && mMode.showEnd() && isReadyForPullEnd()) {
				mPulling = END;
			}
		}
		return mPulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!track(ev)) {
			// keep the gesture while it may still become a pull
			return ev.getActionMasked() == MotionEvent.ACTION_DOWN && mMode != Mode.DISABLED && !mRefreshing;
		}
		boolean past = (ev.getY() - mInitialY) * mPulling >= mThreshold;
		TextView label = mPulling == START ? mStartLabel : mEndLabel;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// Only the label changes; the library scrolls the header or footer into view as
				// the finger moves.
				label.setVisibility(VISIBLE);
				label.setText(past ? "松开加载" : mPulling == START ? "下拉刷新" : "上拉加载更多");
				break;
			case MotionEvent.ACTION_UP:
				if (past) {
					startRefresh(mPulling);
				} else {
					onRefreshComplete();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				onRefreshComplete();
				break;
			default:
				break;
		}
		return true;
	}

	private void startRefresh(int direction) {
		mRefreshing = true;
		TextView label = direction == START ? mStartLabel : mEndLabel;
		label.setVisibility(VISIBLE);
		label.setText("加载中...");
		if (mListener != null) {
			if (direction == START) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}
}
