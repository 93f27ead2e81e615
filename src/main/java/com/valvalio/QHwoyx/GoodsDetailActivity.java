/*
 * Shows one product on a two-page vertical pager: page 0 is a content fragment and page 1 is a web
 * view of the full detail. onCreate reads productId, moduleId and developerId from the launch
 * parameters, builds the pager and then sends the CF0011 request with those ids. Its callback
 * fills both fragments, or marks the content as empty and hides the bottom bar on error. Buy,
 * share and back-to-top clicks are passed to the content fragment, which owns the order and share
 * logic. Page changes show or hide the back-to-top button.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valvalio.QHwoyx.fragment.GoodsContentFragment;
import com.valvalio.QHwoyx.fragment.WebViewFragment;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.AnimationShowUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.OrderData;
import com.valvalio.app.mapp.model.req.CF0011Request;
import com.valvalio.app.mapp.model.rsp.CF0011Response;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private String productId;

	private GoodsContentFragment mContentFragment;

	private VerticalViewPager mVerticalViewPager;

	private CF0011Response mResponse;

	private Button mButton;

	private View mGotoTop;

	private String moduleId;

	private String developerId;

	private View mShareButton;

	private WebViewFragment mDetailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);

		mButton = (Button) findViewById(R.id.btn_buy);
		mButton.setOnClickListener(this);

		mGotoTop = findViewById(R.id.goto_top_btn);
		mGotoTop.setOnClickListener(this);

		mShareButton = findViewById(R.id.share);
		mShareButton.setOnClickListener(this);

		// The ids must be read before the adapter is set, because getItem passes them to the
		// content fragment.
		productId = getParam("productId");
		moduleId = getParam("moduleId");
		developerId = getParam("developerId");

		mVerticalViewPager = (VerticalViewPager) findViewById(R.id.verticalviewpager);
		GoodsAdapter adapter = new GoodsAdapter(getSupportFragmentManager());
		mVerticalViewPager.setAdapter(adapter);
		mVerticalViewPager.setOnPageChangeListener(this);

		// The request goes out after the pager exists, because its callback writes into
		// mContentFragment and mDetailFragment, and only the adapter assigns those.
		requestCf0011();
	}

	private CF0011Request createCf0011() {
		CF0011Request req = new CF0011Request();
		req.setId(productId);
		req.setModelId(moduleId);
		req.setDeveloperId(developerId);

		return req;
	}

	private void requestCf0011() {
		CF0011Request request = createCf0011();
		// Both outcomes end in updateData, so goods_detail_layout is made visible whether the
		// request succeeds or fails.
		mJsonService.requestCF0011(this, request, true, new JsonService.CallBack<CF0011Response>() {

			@Override
			public void oncallback(CF0011Response cf0011Response) {
				updateData(cf0011Response);
			}

			@Override
			public void onErro(GXCHeader header) {
				updateData(null);
			}
		});
	}

	/**
	 * A null argument means the request failed: the content page shows its no-content state and
	 * the buy bar is hidden. Otherwise the response is kept in mResponse, the content page gets
	 * it, and page 1 gets the product's all-detail URL.
	 */
	private void updateData(CF0011Response cf0011Response) {
		findViewById(R.id.goods_detail_layout).setVisibility(View.VISIBLE);
		if (cf0011Response == null) {
			mContentFragment.setHasNoContent();
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		} else {
			mResponse = cf0011Response;

			mContentFragment.updateData(mResponse);
			mDetailFragment.setUrl(mResponse.getProductDetail().getAllDetailUrl());

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy:
			toBuy();
			break;
		case R.id.goto_top_btn:
			gotoTop();
			break;
		case R.id.share:
			shareProduct();
			break;

		default:
			break;
		}

	}

	private void shareProduct() {
		mContentFragment.shareProduct();
	}

	/**
	 * The pager jumps back to page 0 first, then the content fragment scrolls its own view to the
	 * top, so one tap from page 1 returns to the very start.
	 */
	private void gotoTop() {
		mVerticalViewPager.setCurrentItem(0);
		mContentFragment.gotoTop();
	}

	/**
	 * checkOrder gates the purchase; when it returns false nothing is launched. When it passes,
	 * the fragment's OrderData goes to OrderToFillActivity under the key "data".
	 */
	private void toBuy() {
		if (mContentFragment.checkOrder()) {
			OrderData orderData = mContentFragment.getOrderData();

			Bundle bundle = new Bundle();
			bundle.putSerializable("data", orderData);
			launch(OrderToFillActivity.class, bundle);
		}

	}

	/**
	 * Fixed two-page adapter, and the only place that assigns mContentFragment and
	 * mDetailFragment, both in getItem and in instantiateItem.
	 */
	private class GoodsAdapter extends FragmentPagerAdapter {
		private static final int COUNT = 2;

		public GoodsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// Each call builds a new fragment; page 0 receives the three ids read in onCreate.
				mContentFragment = GoodsContentFragment.newInstance(productId, moduleId, developerId);
				fragment = mContentFragment;
				break;
			case 1:
				mDetailFragment = WebViewFragment.newInstance();
				fragment = mDetailFragment;
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After the screen is built again (a rotation) the fragments are restored without getItem.
			Object fragment = super.instantiateItem(container, position);
			// Any position other than 0 is cast to the web view page; this holds because getCount
			// is 2.
			if (position == 0) {
				mContentFragment = (GoodsContentFragment) fragment;
			} else {
				mDetailFragment = (WebViewFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return COUNT;
		}
	}

	// 监听垂直viewpager滑动改变其他View状态
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// On page 0 the content is already at its top, so the button is animated out; on page 1 it
		// is animated in.
		if (position == 0) {
			AnimationShowUtil.animateGone(mGotoTop);
		} else if (position == 1) {
			AnimationShowUtil.animateShow(mGotoTop);
		}
	}

}
