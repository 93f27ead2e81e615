/*
 * Footer card of the home screen: the base class inflates the footer layout at the body width and
 * type-8 height, initBodyView looks up the single label, and initData fills that label with the
 * signed-in user's name or a fixed guest label.
 */
package com.valvalio.QHwoyx.fragment.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.app.mapp.model.rsp.HomeResponse;

/**
 * Runtime retention makes view type 8 readable by reflection for this holder class.
 */
@HomeViewType(ViewType = 8)
public class HomeFooterHolder extends HomeViewHolder {

	private TextView text;

	public HomeFooterHolder(Activity context, LayoutInflater inflater,
			ViewGroup homeLayout) {
		super(context, inflater, homeLayout, R.layout.home_footer_layout,
				R.dimen.home_modey_body_width, R.dimen.home_model_type8_height);
	}

	@Override
	protected void initBodyView(ViewGroup bodyView) {
		text = (TextView) bodyView.findViewById(R.id.text0);
	}

	@Override
	public void initData(HomeResponse.Model model) {
		super.initData(model);
		// Any non-null main info counts as a signed-in user, and its user info is then read
		// directly. With no main info, the label shows the fixed guest text instead.
		if (AppUtility.getInstance().getMainInfo() != null) {
			aq.id(text).text(
					AppUtility.getInstance().getMainInfo().getUserInfo()
							.getUserName());
		} else {
			aq.id(text).text("游客");
		}

	}

	public TextView getText() {
		return text;
	}

	public void setText(TextView text) {
		this.text = text;
	}

}
