/*
 * Stores the module id and the new-page flag as arguments, builds the goods list address in
 * onCreate, and hands it to WebViewFragment. Link clicks go to
 * PromotionParseUtil.parsePromotionUrl with the flag, and its answer decides whether the page
 * loads the link.
 */
package com.valvalio.QHwoyx.fragment;

import android.os.Bundle;

import com.valvalio.QHwoyx.BaseActivity;
import com.valvalio.QHwoyx.json.RequestURL;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.PromotionParseUtil;

/**
 * The shop's goods list of a module (the moduleId given, else the host's "params"); a clicked
 * goods opens its detail screen, other links load here or (isLaunchNewPage) in a new page.
 */
public class GoodsListFragment extends WebViewFragment {
	private static final String ARG_LAUNCH_NEW_PAGE = "isLaunchNewPage";

	/**
	 * No module id and same-page links; the module then comes from the host activity.
	 */
	public static GoodsListFragment newInstance() {
		return newInstance(null, false);
	}

	public static GoodsListFragment newInstance(String moduleId, boolean isLaunchNewPage) {
		GoodsListFragment fragment = new GoodsListFragment();
		Bundle args = new Bundle();
		args.putString(Constants.PARAM_MODULEID, moduleId);
		args.putBoolean(ARG_LAUNCH_NEW_PAGE, isLaunchNewPage);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String moduleId = getArguments().getString(Constants.PARAM_MODULEID);
		// Only a BaseActivity host can supply the param; any other host, or a missing param,
		// leaves the address ending in "moduleId=" with no value.
		if (moduleId == null && getActivity() instanceof BaseActivity) {
			moduleId = ((BaseActivity) getActivity()).getParam(Constants.PARAM_MODULEID);
		}
		setUrl(RequestURL.getURLHeader() + "/" + PromotionParseUtil.GOODLIST + "?moduleId=" + (moduleId == null ? "" : moduleId));
	}

	@Override
	protected boolean onLink(String url) {
		return PromotionParseUtil.parsePromotionUrl(getActivity(), url,
				getArguments().getBoolean(ARG_LAUNCH_NEW_PAGE));
	}
}
