/*
 * Turns a clicked promotion URL into navigation: parsePromotionUrl splits it into a map via
 * paraseParams, and paraseParamMap picks the action from the scheme and the gopage entry. Share
 * schemes open the share dialog through ShareUtil, a profile link opens ProfileActivity, and
 * anything else, when the default action is allowed, goes to YxMainActivity with a POST body from
 * getPostData. True means a share dialog or another activity took over; false means the caller's
 * WebView keeps the page.
 */
package com.ai.yunxiao.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ai.yunxiao.ui.CreateDialogActivity;
import com.ai.yunxiao.ui.ProfileActivity;
import com.ai.yunxiao.ui.YxMainActivity;
import com.valvalio.QHwoyx.BaseActivity;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.DialogUtil;
import com.valvalio.QHwoyx.util.LogUtil;
import com.valvalio.QHwoyx.util.StringUtil;
import com.valvalio.QHwoyx.util.UrlParamsDecoder;
import com.valvalio.wyx.busi.app.json.YxbRequestURL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class PromotionParseUtil {

  /** 分享Scheme */
  public final static String SHAREDSCHEML = "wyxmallshareproduct://";
  public final static String SHAREDSCHEML1 = "wyxmallshareapp://";

  /** 商品列表 */
  public final static String GOODLIST = "emallorder/choiceTreaty.do";
  /** 商品详情 */
  public final static String GOODSDETAIL0 = "emallorder/choiceTreatyDetail.do";
  /** 商品详情 */
  public final static String GOODSDETAIL1 = "emallcardorder/numbCardDetail.do";
  /** 商品详情 */
  public final static String GOODSDETAIL2 = "emallorder/choicebroadBandDetail.do";
  /** 订单查系 */
  public final static String ORDERSEARCH = "qry";
  /**
   * 商品ID
   */
  public static final String PARAM_RRODUCTID = "productId";

  public final static String SPECIALPRODUCTID3 = "30070";
  public final static String SPECIALPRODUCTID1 = "30090";
  public final static String SPECIALPRODUCTID = "10056";
  public final static String SPECIALPRODUCTID2 = "30010";
  
  /**
   * 解析url
   * 
   * @param context
   * @param urlClick
   * @return
   */
  public static boolean parsePromotionUrl(Context context, String urlClick) {
    return parsePromotionUrl(context, urlClick, true);
  }

  /**
   * 解析url
   * 
   * @param context
   * @param urlClick
   * @param isDefaultAction
   * @return
   */
  public static boolean parsePromotionUrl(Context context, String urlClick, boolean isDefaultAction) {
    boolean isWebViewGone = false;
    // A missing URL and the literal text "null" are treated alike: an alert is shown and false is
    // returned.
    if (StringUtil.isNullString(urlClick) || "null".equals(urlClick)) {
      DialogUtil.showOkAlertDialog(context, "当前未配置商品！", null);
      isWebViewGone = false;
    } else {
      LogUtil.e("parseUrl = " + urlClick);
      HashMap<String, String> paramsMap = paraseParams(urlClick);
      isWebViewGone = paraseParamMap(context, paramsMap, urlClick, isDefaultAction);
    }
    return isWebViewGone;
  }

  /**
   * 解析Map，分享链接弹出分享，个人信息页直接进入对应的Activity，否则按需进入WebView页面
   * 
   * @param context
   * @param paramsMap
   * @param urlClick
   * @param isDefaultAction
   * @return
   */
  public static boolean paraseParamMap(Context context, HashMap<String, String> paramsMap, String urlClick, boolean isDefaultAction) {
    boolean isWebViewGone = false;
    // String.valueOf turns a missing gopage into the text "null", so the null checks below always
    // pass and a missing entry matches neither substring.
    String goPage = String.valueOf(paramsMap.get("gopage"));
    LogUtil.e("goPage ->" + goPage);
    if (urlClick.startsWith(SHAREDSCHEML) /* 判断是否是分享url 必须 */) {
      isWebViewGone = showSharedPop(context, paramsMap);
    } else if (urlClick.startsWith(SHAREDSCHEML1)) {//APP分享
      // Copies share keys to the names ShareUtil.showShare reads (sharetitle to name, shareimg to
      // img, sharecontent to desc) and sets the product ID to APP; this changes the caller's map.
      paramsMap.put("name", paramsMap.get("sharetitle"));
      paramsMap.put("img", paramsMap.get("shareimg"));
      paramsMap.put("desc", paramsMap.get("sharecontent"));
      paramsMap.put("wyxProductId", "APP");
      isWebViewGone = showSharedPop(context, paramsMap);
    } else {
      // A profile link with pageFlag "2" returns true even when isDefaultAction is false; other
      // flags fall through to the web handling.
      if (goPage != null && goPage.contains("toUserInfo")) {// 个人信息
        String page = paramsMap.get("pageFlag");
        if ("2".equals(page)) {
          launch(context, ProfileActivity.class);
          return true;
        }
      }

      if (goPage != null && goPage.contains("withdrawcash")) {// 提现
      }

      if (isDefaultAction) {
        LogUtil.e("－－－－使用webView加载－－－－");
        isWebViewGone = go2WebActivity(context, urlClick, paramsMap);
      } else {
        isWebViewGone = false;
      }
    }

    return isWebViewGone;
  }

  /**
   * 分享应用 商品，进入 CreateDialogActivity
   * 
   * @param context
   * @param paramsMap
   * @return
   */
  private static boolean showSharedProduct(Context context, HashMap<String, String> paramsMap) {
    launch(context, CreateDialogActivity.class, paramsMap);
    return true;
  }

  /**
   * 分享应用 商品
   * 
   * @param context
   * @param paramsMap
   * @return
   */
  public static boolean showSharedPop(Context context, HashMap<String, String> paramsMap) {
    String imageurl = paramsMap.get("img");
    String title = paramsMap.get("name");
    String url = paramsMap.get("shareurl");
    // Returns true once the share dialog has been requested.
    ShareUtil.showShare(context, paramsMap);
    return true;
  }

  /**
   * 进入WebActivity
   * 
   * @param context
   * @param urlClick
   * @param paramsMap
   * @return boolean false-显示WebView true -不显示
   */
  private static boolean go2WebActivity(Context context, String urlClick, HashMap<String, String> paramsMap) {
    boolean isWebViewGone = false;
    // Inside YxMainActivity nothing is launched and false tells the caller to load the URL in its
    // own WebView; from any other context a new YxMainActivity starts and true is returned.
    if (context instanceof YxMainActivity) {
      isWebViewGone = false;
    } else {
      Class<YxMainActivity> forwardActivity = YxMainActivity.class;
      Bundle bundle = getPostData(urlClick, paramsMap);
      launch(context, forwardActivity, bundle);
      isWebViewGone = true;
    }
    return isWebViewGone;
  }

  /**
   * 进入销售品页面参数设置
   * 
   * @param urlClick
   * @param paramsMap
   * @return
   */
  public static Bundle getPostData(String urlClick, HashMap<String, String> paramsMap) {
    Bundle bundle = new Bundle();
    // replace swaps every occurrence of json in the base URL.
    String url = YxbRequestURL.getURL().replace("json", "unLoginVm");
    try {
      // Encoding keeps the clicked URL's ?, & and = from splitting the form body: a?x=1&y=2
      // becomes a%3Fx%3D1%26y%3D2. If UTF-8 were unsupported, the raw URL would be used.
      urlClick = URLEncoder.encode(urlClick, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      LogUtil.e(e);
    }
    String postData = "sessionId=" + AppUtility.getInstance().getSessionId() + "&destUrl=" + urlClick;
    bundle.putString("url", url);
    bundle.putString("postdata", postData);
    bundle.putSerializable("params", paramsMap);
    return bundle;
  }

  /**
   * 解析URL参数
   * 
   * @param urlClick
   * @return
   */
  public static HashMap<String, String> paraseParams(String urlClick) {
    HashMap<String, String> paramsMap = new HashMap<String, String>();
    String realPage = UrlParamsDecoder.UrlPage(urlClick);
    String goPage = UrlParamsDecoder.getwoyxPage(realPage);
    // gopage is put before putAll, so a query parameter also named gopage replaces the derived
    // value.
    paramsMap.put("gopage", goPage);

    paramsMap.putAll(UrlParamsDecoder.URLRequest(urlClick));
    return paramsMap;
  }

  /**
   * Each launch overload goes through BaseActivity.launch when the context is one, otherwise
   * through startActivity.
   */
  public static void launch(Context context, Class<? extends Activity> clazz) {
    if (context instanceof BaseActivity) {
      ((BaseActivity) context).launch(clazz);
    } else {
      context.startActivity(new Intent(context, clazz));
    }
  }

  public static void launch(Context context, Class<? extends Activity> clazz, HashMap<String, String> paramsMap) {
    Intent it = new Intent(context, clazz);
    // HashMap is Serializable, so the map travels whole under the params key, the same key
    // getPostData uses.
    it.putExtra("params", paramsMap);
    if (context instanceof BaseActivity) {
      ((BaseActivity) context).launch(it);
    } else {
      context.startActivity(it);
    }
  }

  public static void launch(Context context, Class<? extends Activity> clazz, Bundle bundle) {
    Intent intent = new Intent(context, clazz);
    // A null bundle starts the activity with no extras.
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
