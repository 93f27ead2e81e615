/*
 * Registers as home view type 1; the superclass builds the body from home_menu_layout and calls
 * initBodyView, which attaches a grid backed by mItems. initData copies the model's items into
 * that list and refreshes the grid. Each tile that getView builds opens its click URL through
 * setOnClickListener.
 */
package com.valvalio.QHwoyx.fragment.viewholder;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.QHwoyx.R;
import com.valvalio.app.mapp.model.rsp.HomeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * View type 1: the menu, a grid of the items (each its image over its name; a click opens its link).
 */
@HomeViewType(ViewType = 1)
public class HomeMenuHolder extends HomeViewHolder {
	/** made in initBodyView, which the super constructor calls before this class's fields are set */
	private List<HomeResponse.Item> mItems;
	private MenuAdapter mAdapter;

	public HomeMenuHolder(Activity context, LayoutInflater inflater, ViewGroup homeLayout) {
		super(context, inflater, homeLayout, R.layout.home_menu_layout, R.dimen.home_modey_body_width,
				R.dimen.home_model_type1_height);
	}

	@Override
	protected void initBodyView(ViewGroup bodyView) {
		mItems = new ArrayList<>();
		mAdapter = new MenuAdapter();
		((GridView) bodyView.findViewById(R.id.home_menu_grid)).setAdapter(mAdapter);
	}

	@Override
	public void initData(HomeResponse.Model model) {
		super.initData(model);
		// The list is cleared and refilled in place, so the adapter keeps its reference to the
		// same object; a null item list leaves the grid empty.
		mItems.clear();
		if (model.getItemList() != null) {
			mItems.addAll(model.getItemList());
		}
		mAdapter.notifyDataSetChanged();
	}

	private class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public HomeResponse.Item getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new tile is built on every call; convertView is not reused.
			LinearLayout tile = new LinearLayout(mContext);
			tile.setOrientation(LinearLayout.VERTICAL);
			tile.setGravity(Gravity.CENTER);
			// This is 8 dp in pixels, e.g. 16 px at density 2.0; the image is five times that, 40
			// dp, or 80 px at that density.
			int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			tile.setPadding(pad, pad, pad, pad);
			HomeResponse.Item item = getItem(position);
			ImageView image = new ImageView(mContext);
			int size = 5 * pad;
			String url = item.getImgUrl();
			// A missing or empty image URL shows the default drawable directly instead of going
			// through aq.
			if (url == null || url.length() == 0) {
				image.setImageResource(R.drawable.default_img);
			} else {
				aq.id(image).image(url, true, true, 0, R.drawable.default_img);
			}
			tile.addView(image, new LinearLayout.LayoutParams(size, size));
			TextView name = new TextView(mContext);
			name.setText(item.getName());
			tile.addView(name);
			setOnClickListener(tile, item.getClickUrl());
			return tile;
		}
	}
}
