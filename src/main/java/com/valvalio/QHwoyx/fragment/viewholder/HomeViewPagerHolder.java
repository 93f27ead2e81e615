/*
 * Shows the model's items as banner pages. initBodyView builds the pager and its adapter, initData
 * refills mItems in place and notifies the adapter, and the adapter makes one ImageView per item.
 * The adapter and the page-change listener read the holder's fields directly, so they see new
 * items and a new listener without being rebuilt.
 */
package com.valvalio.QHwoyx.fragment.viewholder;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvalio.QHwoyx.R;
import com.valvalio.app.mapp.model.rsp.HomeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * View type 0: the banner, one page an item (its image; a click opens its link). showNextPager
 * turns to the next page, after the last back to the first; the OnScrollListener is told while the
 * pages move, so that the feed can keep its own gestures off meanwhile.
 */
@HomeViewType(ViewType = 0)
public class HomeViewPagerHolder extends HomeViewHolder {

	public interface OnScrollListener {
		void onScrolling(boolean isScrolling);
	}

	/**
	 * mPager and mItems have no initializers, because an initializer would run after the super
	 * constructor and wipe what initBodyView set.
	 */
	private ViewPager mPager;
	/** made in initBodyView, which the super constructor calls before this class's fields are set */
	private List<HomeResponse.Item> mItems;
	private OnScrollListener mOnScrollListener;

	public HomeViewPagerHolder(Activity context, LayoutInflater inflater, ViewGroup homeLayout) {
		super(context, inflater, homeLayout, R.layout.home_pager_layout, R.dimen.home_modey_body_width,
				R.dimen.home_model_type0_height);
	}

	@Override
	protected void initBodyView(ViewGroup bodyView) {
		mItems = new ArrayList<>();
		mPager = (ViewPager) bodyView.findViewById(R.id.home_pager);
		mPager.setAdapter(new BannerAdapter());
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (mOnScrollListener != null) {
					// True while the pager is dragged or settling, and false once it is idle
					// again.
					mOnScrollListener.onScrolling(state != ViewPager.SCROLL_STATE_IDLE);
				}
			}
		});
	}

	@Override
	public void initData(HomeResponse.Model model) {
		super.initData(model);
		// The same list object is kept because the adapter reads it; a null item list leaves the
		// banner with no pages.
		mItems.clear();
		if (model.getItemList() != null) {
			mItems.addAll(model.getItemList());
		}
		mPager.getAdapter().notifyDataSetChanged();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void showNextPager() {
		if (mItems.size() > 1) {
			// Wraps around: with 3 items, page 2 moves to (2+1)%3 = 0. With 0 or 1 items nothing
			// moves.
			mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mItems.size(), true);
		}
	}

	public int getCurrentPage() {
		return mPager.getCurrentItem();
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so new items
			// show even at the same positions.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			HomeResponse.Item item = mItems.get(position);
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String url = item.getImgUrl();
			// A null or empty image url shows default_img without any request. Otherwise AQuery
			// loads the image with memory and file caching and falls back to default_img.
			if (url == null || url.length() == 0) {
				image.setImageResource(R.drawable.default_img);
			} else {
				aq.id(image).image(url, true, true, 0, R.drawable.default_img);
			}
			setOnClickListener(image, item.getClickUrl());
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added; the page object is that view, as
			// isViewFromObject expects.
			container.removeView((View) object);
		}
	}
}
