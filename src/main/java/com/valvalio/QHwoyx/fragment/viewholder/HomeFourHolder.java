/*
 * Home-screen card with four image slots. The base constructor inflates the four-image layout at
 * the type-4 height, and initBodyView caches the four ImageViews. initData then fills each view
 * with a bundled default drawable and attaches a click listener to it. The model passed to
 * initData goes only to the base class, so no image shown here comes from it.
 */
package com.valvalio.QHwoyx.fragment.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvalio.QHwoyx.R;
import com.valvalio.app.mapp.model.rsp.HomeResponse;

/**
 * Runtime retention makes view type 4 readable by reflection for this holder class.
 */
@HomeViewType(ViewType = 4)
public class HomeFourHolder extends HomeViewHolder {

	private ImageView img0;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;

	public HomeFourHolder(Activity context, LayoutInflater inflater,
			ViewGroup homeLayout) {
		super(context, inflater, homeLayout, R.layout.home_four_layout,
				R.dimen.home_modey_body_width, R.dimen.home_model_type4_height);
	}

	@Override
	protected void initBodyView(ViewGroup bodyView) {
		img0 = (ImageView) bodyView.findViewById(R.id.img0);
		img1 = (ImageView) bodyView.findViewById(R.id.img1);
		img2 = (ImageView) bodyView.findViewById(R.id.img2);
		img3 = (ImageView) bodyView.findViewById(R.id.img3);
	}

	@Override
	public void initData(HomeResponse.Model model) {
		// Relies on the four fields that initBodyView assigned, because the aq lookups below
		// target those views.
		super.initData(model);
		aq.id(img0).image(R.drawable.default_img1);
		aq.id(img1).image(R.drawable.default_img2);
		aq.id(img2).image(R.drawable.default_img3);
		aq.id(img3).image(R.drawable.default_img4);
		// Each image gets a listener from the base class with the same empty second argument, so
		// all four are set up identically.
		setOnClickListener(img0, "");
		setOnClickListener(img1, "");
		setOnClickListener(img2, "");
		setOnClickListener(img3, "");
	}

	public ImageView getImg0() {
		return img0;
	}

	public void setImg0(ImageView img0) {
		this.img0 = img0;
	}

	public ImageView getImg1() {
		return img1;
	}

	public void setImg1(ImageView img1) {
		this.img1 = img1;
	}

	public ImageView getImg2() {
		return img2;
	}

	public void setImg2(ImageView img2) {
		this.img2 = img2;
	}

	public ImageView getImg3() {
		return img3;
	}

	public void setImg3(ImageView img3) {
		this.img3 = img3;
	}

}
