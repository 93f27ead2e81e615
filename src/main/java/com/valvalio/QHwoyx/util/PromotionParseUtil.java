/*
 * Turns a clicked link into navigation inside the app. Empty links get an alert. Otherwise
 * paraseParams extracts the query parameters plus a derived "gopage" value, and paraseParamMap
 * picks a share popup, goods list, order search, goods detail or WebView page. Each activity it
 * launches receives the parameter map as a "params" extra, through BaseActivity.launch when the
 * context is one and startActivity otherwise. The boolean result tells whether a page or popup was
 * opened.
 */
package com.valvalio.QHwoyx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valvalio.QHwoyx.BaseActivity;
import com.valvalio.QHwoyx.DetailWebViewActivity;
import com.valvalio.QHwoyx.GoodsDetailActivity;
import com.valvalio.QHwoyx.GoodsListActivity;
import com.valvalio.QHwoyx.MainActivity;
import com.valvalio.QHwoyx.OrderSearchActivity;
import com.valvalio.QHwoyx.WebViewActivity;
import com.valvalio.QHwoyx.fragment.GoodsListFragment;

import java.util.HashMap;

/**
 * 解析特殊页面活动链接
 */
public class PromotionParseUtil {
	public static final String PARAM_RRODUCTID = "productId";// 商品ID
	public static final String GOODSDETAIL0 = "emallorder/choiceTreatyDetail.do";// ——签约详情
	public static final String GOODSDETAIL1 = "emallcardorder/numbCardDetail.do";// ——靓号详情
	public static final String GOODSDETAIL2 = "emallorder/choicebroadBandDetail.do";// ——宽带详情
	public static final String GOODLIST = "emallorder/choiceTreaty.do";// ——签约列表
	public static final String ORDERSEARCH = "qry";// ——查单列表
	public final static String SHAREDSCHEML = "wyxsproduct://";
	public final static String SHAREDSCHEML1 = "wyxmallshareapp://";// app分享链接格式头
	public final static String SPECIALPRODUCTID = "10056";
	public final static String SPECIALPRODUCTID1 = "30090";
	public final static String SPECIALPRODUCTID2 = "30010";
	public final static String SPECIALPRODUCTID3 = "30070";

	/**
	 * The defaults are isLaunchNewPage true and isRefresh false: unmatched links open in a
	 * WebView, and the goods list always opens as a new activity.
	 */
	public static boolean parsePromotionUrl(Context context, String urlClick) {
		return parsePromotionUrl(context, urlClick, true, false);
	}

	/**
	 * isRefresh is forced to true, so inside MainActivity the goods list is pushed as a fragment.
	 */
	public static boolean parsePromotionUrl(Context context, String urlClick, boolean isLaunchNewPage) {
		return parsePromotionUrl(context, urlClick, isLaunchNewPage, true);
	}

	public static boolean parsePromotionUrl(Context context, String urlClick, boolean isLaunchNewPage, boolean isRefresh) {
		// The literal text "null" is rejected too, as happens when a missing value has been
		// concatenated into the link.
		if (StringUtil.isNullString(urlClick) || "null".equals(urlClick)) {
			DialogUtil.showOkAlertDialog(context, "当前未配置商品！", null);
			return false;
		}
		LogUtil.e("parseUrl = " + urlClick);
		HashMap<String, String> paramsMap = paraseParams(urlClick);
		return paraseParamMap(context, paramsMap, urlClick, isLaunchNewPage, isRefresh);
	}

	/**
	 * 根据页面参数进行相对应页面跳转
	 * @param isLaunchNewPage 未匹配的链接是否用WebView打开
	 * @param isRefresh 在MainActivity中是否以Fragment显示签约列表
	 */
	public static boolean paraseParamMap(Context context, HashMap<String, String> paramsMap, String urlClick, boolean isLaunchNewPage, boolean isRefresh) {
		// String.valueOf turns a missing "gopage" into "null", which matches no page constant, so
		// such a link falls through to the later branches.
		String goPage = String.valueOf(paramsMap.get("gopage"));
		boolean isJump = false;
		LogUtil.e("goPage ->" + goPage);
		if (urlClick.startsWith(SHAREDSCHEML)) {
			isJump = showSharedPop(context, paramsMap);
		} else if (GOODLIST.equals(goPage)) {
			LogUtil.e("do terminaldetail");
			isJump = showGoodsList(context, paramsMap, isRefresh);
		} else if (ORDERSEARCH.equals(goPage)) {
			isJump = go2OrderSearch(context, paramsMap);
		} else if (GOODSDETAIL0.equals(goPage)) {
			isJump = go2GoodsDetail(context, urlClick, paramsMap);
		} else if (GOODSDETAIL1.equals(goPage)) {
			isJump = go2GoodsDetail(context, urlClick, paramsMap);
		} else if (GOODSDETAIL2.equals(goPage)) {
			isJump = go2GoodsDetail(context, urlClick, paramsMap);
		} else if (isLaunchNewPage) {
			LogUtil.e("－－－－使用webView加载－－－－");
			isJump = go2WebActivity(context, urlClick, paramsMap);
		} else if (urlClick.startsWith(SHAREDSCHEML1)) {
			// Copies the share-specific keys onto the keys that showSharedPop reads; an absent key
			// is stored as null.
			paramsMap.put("name", paramsMap.get("sharetitle"));
			paramsMap.put("img", paramsMap.get("shareimg"));
			paramsMap.put("desc", paramsMap.get("sharecontent"));
			paramsMap.put("wyxProductId", "APP");
			isJump = showSharedPop(context, paramsMap);
		}
		// False means nothing matched, or the WebView was skipped.
		return isJump;
	}

	/**
	 * 跳转商品详情，特殊商品转到WebView页面
	 */
	private static boolean go2GoodsDetail(Context context, String urlClick, HashMap<String, String> paramsMap) {
		boolean isJump;
		// A missing productId gives null, which none of the constants equals, so it goes to
		// GoodsDetailActivity.
		if (SPECIALPRODUCTID.equals(paramsMap.get(PARAM_RRODUCTID)) || SPECIALPRODUCTID1.equals(paramsMap.get(PARAM_RRODUCTID))
				|| SPECIALPRODUCTID2.equals(paramsMap.get(PARAM_RRODUCTID)) || SPECIALPRODUCTID3.equals(paramsMap.get(PARAM_RRODUCTID))) {// 特殊商品转到web页面
			isJump = go2WebActivity(context, urlClick, paramsMap);
		} else {
			launch(context, GoodsDetailActivity.class, paramsMap);
			isJump = true;
		}
		return isJump;
	}

	/**
	 * 查单转到查单列表
	 */
	private static boolean go2OrderSearch(Context context, HashMap<String, String> paramsMap) {
		launch(context, OrderSearchActivity.class, paramsMap);
		return true;
	}

	/**
	 * 跳转签约列表
	 */
	private static boolean showGoodsList(Context context, HashMap<String, String> paramsMap, boolean isRefresh) {
		// The fragment path needs both the flag and a MainActivity context. Otherwise
		// GoodsListActivity is launched with "go_search" set and the full map.
		if (isRefresh && context instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) context;
			GoodsListFragment fragment = GoodsListFragment.newInstance(paramsMap.get("moduleId"), true);
			mainActivity.addStack(fragment);
		} else {
			Bundle bundle = new Bundle();
			bundle.putBoolean("go_search", true);
			bundle.putSerializable("params", paramsMap);
			launch(context, GoodsListActivity.class, bundle);
		}
		return true;
	}

	/**
	 * 显示分享弹出框
	 */
	public static boolean showSharedPop(Context context, HashMap<String, String> paramsMap) {
		String imageUrl = paramsMap.get("img");
		String message = paramsMap.get("name");
		String url = paramsMap.get("shareurl");
		ShareUtil.showShareInUrl(context, imageUrl, message, url);
		return true;
	}

	/**
	 * 跳转到WebActivity
	 */
	private static boolean go2WebActivity(Context context, String urlClick, HashMap<String, String> paramsMap) {
		// Inside DetailWebViewActivity nothing is launched, and the caller gets false.
		if (context instanceof DetailWebViewActivity) {
			return false;
		}
		Bundle bundle = new Bundle();
		String title = paramsMap.get("title");
		if (title != null) {
			bundle.putString("title", title);
		}
		// The web page gets the full original link, not the parsed path.
		bundle.putString("url", urlClick);
		bundle.putSerializable("params", paramsMap);
		launch(context, WebViewActivity.class, bundle);
		return true;
	}

	private static boolean go2SpecialPage(Context context, HashMap<String, String> paramsMap, String urlClick, String goPage) {
		boolean isJump = false;
		String menuName = paramsMap.get("menuname");
		if (GOODSDETAIL2.equals(goPage)) {
			if ("woschool".equals(menuName)) {
				isJump = go2WoSchool(context, paramsMap);
			}
		}
		return isJump;
	}

	private static boolean go2WoSchool(Context context, HashMap<String, String> paramsMap) {
		return true;
	}

	/**
	 * 获取url中请求的参数
	 */
	public static HashMap<String, String> paraseParams(String urlClick) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		// "gopage" is put first, so a query parameter that is also named "gopage" overwrites the
		// derived value.
		paramsMap.put("gopage", UrlParamsDecoder.getwoyxPage(UrlParamsDecoder.UrlPage(urlClick)));
		paramsMap.putAll(UrlParamsDecoder.URLRequest(urlClick));
		return paramsMap;
	}

	/**
	 * 页面跳转
	 */
	public static void launch(Context context, Class<? extends Activity> clazz) {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).launch(clazz);
		} else {
			Intent intent = new Intent(context, clazz);
			context.startActivity(intent);
		}
	}

	/**
	 * 页面跳转 带参数 参数名 params
	 */
	public static void launch(Context context, Class<? extends Activity> clazz, HashMap<String, String> paramsMap) {
		Intent intent = new Intent(context, clazz);
		// The map is stored as a Serializable extra; the receiving activities read it back under
		// "params".
		intent.putExtra("params", paramsMap);
		if (context instanceof BaseActivity) {
			((BaseActivity) context).launch(intent);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * 页面跳转 可携带自定义参数
	 */
	public static void launch(Context context, Class<? extends Activity> clazz, Bundle bundle) {
		Intent intent = new Intent(context, clazz);
		// A null bundle is allowed and launches the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (context instanceof BaseActivity) {
			((BaseActivity) context).launch(intent);
		} else {
			context.startActivity(intent);
		}
	}
}
