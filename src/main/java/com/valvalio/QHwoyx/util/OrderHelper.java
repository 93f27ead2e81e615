/*
 * Sends a newly created order (a CF0026Response) into a payment flow, chosen first by pay type and
 * then, for online payment, by payment name. pay either opens the offline payment URL through
 * PromotionParseUtil or hands the order to a payment activity, and then closes the calling
 * activity. payOnline sends the order either to WeixinPay or to aliWebPay. aliWebPay posts the
 * response's form data to its post URL and opens the returned text in DetailWebViewActivity.
 */
package com.valvalio.QHwoyx.util;

import android.content.Intent;
import android.os.Bundle;

import com.valvalio.QHwoyx.BaseActivity;
import com.valvalio.QHwoyx.DetailWebViewActivity;
import com.valvalio.QHwoyx.PayActivity;
import com.valvalio.QHwoyx.UnionPayActivity;
import com.valvalio.QHwoyx.json.RequestURL;
import com.valvalio.app.mapp.model.rsp.CF0026Response;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

public class OrderHelper {

	public static final String WX_PAY = "微信支付";
	public static final String ALI_WEB_PAY = "支付宝网页支付";

	/**
	 * payType is matched against PAY_TYPE_OFFLINE, PAY_TYPE_UNIONPAY and PAY_TYPE_ONLINE. Any other
	 * value, including null, does nothing and leaves the activity open.
	 */
	public static void pay(final BaseActivity context, String payType, CF0026Response response) {
		if (Constants.PAY_TYPE_OFFLINE.equals(payType)) {
			// The URL goes through the two-argument parsePromotionUrl, so a link that matches no
			// known page opens in WebViewActivity.
			String url = RequestURL.getWoSchoolPayUrl(response.getOrderCode());
			PromotionParseUtil.parsePromotionUrl(context, url);
			context.finish();
		} else if (Constants.PAY_TYPE_UNIONPAY.equals(payType)) {
			Bundle bundle = new Bundle();
			bundle.putString("order_id", response.getOrderCode());
			context.launch(UnionPayActivity.class, bundle);
			context.finish();
		} else if (Constants.PAY_TYPE_ONLINE.equals(payType)) {
			Bundle bundle = new Bundle();
			// PayActivity receives the whole response under "order" rather than just the order
			// code.
			bundle.putSerializable("order", response);
			context.launch(PayActivity.class, bundle);
			context.finish();
		}
	}

	/**
	 * 在线支付入口
	 */
	public static void payOnline(final BaseActivity context, String payName, CF0026Response response) {
		// payName must equal one of the exact display labels; any other name, null included, does
		// nothing.
		if (WX_PAY.equals(payName)) {//微信支付
			WeixinPay wxPay = new WeixinPay(response.getOrderCode(), context);
			wxPay.pay();
		} else if (ALI_WEB_PAY.equals(payName)) {//支付宝网页支付
			aliWebPay(context, response);
		}
	}

	/**
	 * 支付宝网页支付
	 */
	public static void aliWebPay(final BaseActivity context, CF0026Response response) {
		String postUrl = response.getPostUrl();
		HashMap<String, String> params = new HashMap<String, String>();
		// Post data is a form: key=value pairs joined by '&'. A value keeps any '=' after the first,
		// and a pair without '=' is sent with an empty value.
		for (String pair : response.getPostData().split("&")) {
			String[] datas = pair.split("=", 2);
			params.put(datas[0], datas.length > 1 ? datas[1] : "");
		}
		// The progress dialog stays up until the callback runs, and it is dismissed there before
		// either branch.
		DialogUtil.showCustomerProgressDialog(context);
		new AQuery(context).ajax(postUrl, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				DialogUtil.dismissDialog();
				LogUtil.e("rspData = " + object);
				// The response body is used as the URL of the payment page. It is accepted only if
				// it is non-null, is not the literal "error", is not blank, and the status check
				// returns false.
				if (object != null && !"error".equals(object) && !"".equals(object.trim())
						&& !HandlerErroUtil.handlerStatus(context, status, false)) {
					Intent it = new Intent(context, DetailWebViewActivity.class);
					it.putExtra("url", object);
					it.putExtra("title", "订单支付");
					context.launch(it);
					// The activity closes only on success; on failure it stays open and shows a
					// toast.
					context.finish();
				} else {
					ToastUtil.show(context, "订单校验支付生成错误!");
				}
			}
		});
	}

}
