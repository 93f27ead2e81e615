/*
 * Shows six tool entries and opens the matching screen when one is tapped. onCreateView inflates
 * the layout and wraps it in an AQuery, which initView needs in order to attach this fragment as
 * the click listener of each item. Most entries launch an activity directly. Item1 first sends a
 * CF0040 permission request for the "woSchool" menu and opens its screen only when the response
 * code is "0". Item3 opens a web view that posts the session id and the URL-encoded simple-order
 * address to the "appweb" variant of the base URL.
 */
package com.valvalio.QHwoyx.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.QHwoyx.BaseActivity;
import com.valvalio.QHwoyx.CucBarcodeActivity;
import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.SimpleOrderWebViewActivity;
import com.valvalio.QHwoyx.SmfdActivity;
import com.valvalio.QHwoyx.WoSchoolActivity;
import com.valvalio.QHwoyx.XckhActivity;
import com.valvalio.QHwoyx.XykdActivity;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.json.RequestURL;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.HandlerErroUtil;
import com.valvalio.QHwoyx.util.LogUtil;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CF0040Request;
import com.valvalio.app.mapp.model.rsp.CF0040Response;
import com.androidquery.AQuery;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A simple {@link Fragment} subclass. create an instance of this fragment.
 */
public class ToolsFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Bound to the inflated root in onCreateView; initView and all click wiring go through it, so
	 * it is null until the view exists.
	 */
	private AQuery aq;

	/**
	 * create a new instance of this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment ToolsFragment.
	 */
	public static ToolsFragment newInstance() {
		// The arguments bundle is left empty, and onCreate reads nothing from it.
		ToolsFragment fragment = new ToolsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public ToolsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_barcode, container,
				false);
		// Must be assigned before initView, which looks up every item through aq.
		aq = new AQuery(view);
		initView();
		return view;
	}

	private void initView() {
		// All six item ids are routed to onClick below, and the switch there maps each id to its
		// screen.
		aq.id(R.id.item0).clicked(this);
		aq.id(R.id.item1).clicked(this);
		aq.id(R.id.item2).clicked(this);
		aq.id(R.id.item3).clicked(this);
		aq.id(R.id.item4).clicked(this);
		aq.id(R.id.item5).clicked(this);
	}

	@Override
	public void onClick(View v) {
		// An id not listed here falls to default and nothing happens.
		switch (v.getId()) {
		case R.id.item0:// 身份辨确
			gotoSmFd();
			break;
		case R.id.item1:// 沃+校园
			gotoWoSchool();
			break;
		case R.id.item3:// 简易下单
			gotoMini();

			break;
		case R.id.item4:// 扫码购
			gotoBarcode();
			break;
		case R.id.item2:// 现场开户
			gotoXckh();
			break;
		case R.id.item5:// 现金开单
			gotoXykd();
			break;
		default:
			break;
		}

	}

	private void gotoBarcode() {
		launch(CucBarcodeActivity.class);
	}

	/**
	 * Opens the simple-order web view with no server permission check, building the same bundle as
	 * the "simpleOrder" branch of checkPermission.
	 */
	private void gotoMini() {
		Bundle bundle = new Bundle();
		String urlClick = RequestURL.getSimpleOrderUrl();
		// String.replace swaps every occurrence of "json" in the base URL, not only the first one.
		String url = RequestURL.getURL().replace("json", "appweb");
		try {
			// Encoding keeps '&' and '=' inside the destination from splitting the form body, e.g.
			// "a?b=c&d" becomes "a%3Fb%3Dc%26d".
			urlClick = URLEncoder.encode(urlClick, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support; if encoding did fail, the raw
			// address would be posted.
			LogUtil.e(e);
		}
		String postData = "sessionId="
				+ AppUtility.getInstance().getSessionId() + "&destUrl="
				+ urlClick;
		bundle.putString("url", url);
		bundle.putString("postdata", postData);
		bundle.putString("title", "简易下单");
		launch(SimpleOrderWebViewActivity.class, bundle);
	}

	private void gotoXykd() {
		launch(XykdActivity.class);
	}

	private void gotoSmFd() {
		launch(SmfdActivity.class);
	}

	private void gotoWoSchool() {
		// Unlike the other entries, this one goes through the server permission check before any
		// screen opens.
		checkPermission("woSchool");
	}

	private void gotoXckh() {
		launch(XckhActivity.class);
	}

	/**
	 * Sends CF0040 with the menu name and session id through the host activity's JsonService. The
	 * cast requires the host to be a BaseActivity. The callback switches on the same final
	 * menuName to pick the screen, so a name with no matching case gets a response that does
	 * nothing.
	 */
	private void checkPermission(final String menuName) {
		CF0040Request request = new CF0040Request();
		request.setMenuName(menuName);
		request.setSessionId(AppUtility.getInstance().getSessionId());
		BaseActivity activity = (BaseActivity) getActivity();
		activity.mJsonService.requestCF0040(activity, request, true,
				new JsonService.CallBack<CF0040Response>() {

					@Override
					public void oncallback(CF0040Response response) {
						switch (menuName) {
						case "realNameReturn":// 身份辨确的菜单名

							if (response.getRespCode().equals("0")) {
								launch(SmfdActivity.class);
							} else {
								// 获取返回码失败
								ToastUtil.show(getActivity(),
										response.getRespDesc());
							}
							break;
						// On success the marketingMethods value from the response is passed on to
						// WoSchoolActivity.
						case "woSchool":// 沃＋校园的菜单名
							if (response.getRespCode().equals("0")) {
								Bundle bundle = new Bundle();
								bundle.putString("marketingMethods",
										response.getMarketingMethods());
								launch(WoSchoolActivity.class, bundle);
							} else {
								// 获取返回码失败
								ToastUtil.show(getActivity(),
										response.getRespDesc());
							}
							break;
						case "openAccount":// 现场开户的菜单名
							if (response.getRespCode().equals("0")) {
								launch(XckhActivity.class);
							} else {
								// 获取返回码失败
								ToastUtil.show(getActivity(),
										response.getRespDesc());
							}
							break;
						// Builds the same url, postdata and title bundle as gotoMini.
						case "simpleOrder":// 简易下单的菜单名
							if (response.getRespCode().equals("0")) {

								Bundle bundle = new Bundle();
								String urlClick = RequestURL
										.getSimpleOrderUrl();
								String url = RequestURL.getURL().replace(
										"json", "appweb");
								try {
									urlClick = URLEncoder.encode(urlClick,
											"UTF-8");
								} catch (UnsupportedEncodingException e) {
									LogUtil.e(e);
								}
								String postData = "sessionId="
										+ AppUtility.getInstance()
												.getSessionId()
										+ "&destUrl=" + urlClick;
								bundle.putString("url", url);
								bundle.putString("postdata", postData);
								bundle.putString("title", "简易下单");
								launch(SimpleOrderWebViewActivity.class, bundle);
							} else {
								// 获取返回码失败
								ToastUtil.show(getActivity(),
										response.getRespDesc());
							}
							break;

						}
					}

					@Override
					public void onErro(GXCHeader header) {
						// Any request error hands the response header and a fallback "no
						// permission" message to HandlerErroUtil.
						HandlerErroUtil.showError(getActivity(), header, "没有权限!");
					}
				});
	}

}
