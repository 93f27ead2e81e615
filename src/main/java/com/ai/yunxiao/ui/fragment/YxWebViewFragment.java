/*
 * Web fragment whose start page is the GOODLIST path under RequestURL's header, set in onCreate. A
 * host activity that implements OnFragmentInteractionListener is captured in onAttach and asked
 * for a login when needed. onLink checks the gopage parameter first, then passes the URL and the
 * isDefaultAction argument to PromotionParseUtil.
 */
package com.ai.yunxiao.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import com.ai.yunxiao.util.PromotionParseUtil;
import com.valvalio.QHwoyx.fragment.WebViewFragment;
import com.valvalio.QHwoyx.json.RequestURL;
import com.valvalio.QHwoyx.util.AppUtility;

/**
 * The mall (商城) page. Its links go through the Yxb PromotionParseUtil (isDefaultAction: other
 * pages open in YxMainActivity, else here); a personal-info link asks the host for a login when
 * nobody is logged in.
 */
public class YxWebViewFragment extends WebViewFragment {
	private static final String ARG_DEFAULT_ACTION = "isDefaultAction";
	private OnFragmentInteractionListener mListener;

	public interface OnFragmentInteractionListener {
		void needLogin();
	}

	/**
	 * onLink reads this argument, so a fragment made without newInstance has no arguments bundle
	 * to read it from.
	 */
	public static YxWebViewFragment newInstance(boolean isDefaultAction) {
		YxWebViewFragment fragment = new YxWebViewFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_DEFAULT_ACTION, isDefaultAction);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URL is the header, a slash, then GOODLIST.
		setUrl(RequestURL.getURLHeader() + "/" + PromotionParseUtil.GOODLIST);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		}
	}

	@Override
	protected boolean onLink(String url) {
		String goPage = PromotionParseUtil.paraseParams(url).get("gopage");
		// The login request fires only when all three hold: a listener is attached, getMainInfo()
		// is null, and gopage contains "toUserInfo"; then true is returned without calling
		// PromotionParseUtil.
		if (mListener != null && AppUtility.getInstance().getMainInfo() == null && goPage != null
				&& goPage.contains("toUserInfo")) {
			mListener.needLogin();
			return true;
		}
		return PromotionParseUtil.parsePromotionUrl(getActivity(), url,
				getArguments().getBoolean(ARG_DEFAULT_ACTION));
	}
}
