/*
 * setViewPager registers this as a listener on the pager, taking it off any previous pager, and
 * builds one equal-width TextView tab per adapter page. From then on the pager drives the
 * selection: onPageSelected repaints the tabs through setCurrentItem and then forwards the event,
 * and the other two callbacks are forwarded unchanged. notifyDataSetChanged and setCurrentItem
 * read mViewPager, so setViewPager must be called before either of them.
 */
package com.valvalio.QHwoyx.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.IconPagerAdapter;

/**
 * The home screen's tab bar: one tab a page of the ViewPager, each its page title under its icon,
 * in the adapter's text colour (the selected colour on the current tab, which is also shown
 * selected so that an icon selector shows its selected state). A tab click turns the pager to its
 * page; the pager's page changes are passed on to the listener set here.
 */
public class HomeTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * The index last passed to setCurrentItem; it is only recorded here and does not move the
	 * pager.
	 */
	private int mSelected;

	public HomeTabPageIndicator(Context context) {
		this(context, null);
	}

	public HomeTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager pager) {
		if (mViewPager != null) {
			// Detaching first stops an old pager from still driving these tabs.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = pager;
		pager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/** Makes the tabs again from the pager's adapter. */
	public void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(adapter.getPageTitle(i));
			if (adapter instanceof IconPagerAdapter) {
				// The icon goes in the top slot so it sits above the title. With a plain
				// PagerAdapter the tabs are text only and keep the default text colour.
				tab.setCompoundDrawablesWithIntrinsicBounds(0, ((IconPagerAdapter) adapter).getIconResId(i), 0, 0);
			}
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// false turns the pager without a smooth scroll; the pager then calls
					// onPageSelected, which marks the tab.
					mViewPager.setCurrentItem(index, false);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the bar.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the tab for the page the pager already shows, since no onPageSelected arrives for
		// it.
		setCurrentItem(mViewPager.getCurrentItem());
	}

	public void setCurrentItem(int item) {
		mSelected = item;
		PagerAdapter adapter = mViewPager.getAdapter();
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is taken to be a tab built by notifyDataSetChanged.
			TextView tab = (TextView) getChildAt(i);
			// The selected state lets a state-list icon or background show its selected look.
			tab.setSelected(i == item);
			if (adapter instanceof IconPagerAdapter) {
				IconPagerAdapter icons = (IconPagerAdapter) adapter;
				// The adapter supplies colour resource ids, which ContextCompat.getColor turns
				// into colours.
				tab.setTextColor(ContextCompat.getColor(getContext(),
						i == item ? icons.getTextColorSelectId(i) : icons.getTextColorId(i)));
			}
		}
	}

	public int getCurrentItem() {
		return mSelected;
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
