/*
 * Sends typed requests to one server address and turns each reply into a typed response for a
 * CallBack. Every public requestXxx method forwards to request with a business code and a response
 * class. request attaches activity parameters and builds a GXCDatapackage with a filled-in
 * GXCHeader, which is serialized by JsonConverter, passed through DESUtils.encryptNoDes and posted
 * via AQuery as the single form field "msg". The AjaxCallback retries failed transports, then
 * offers a retry dialog, and hands any reply to onCallBack, which decodes, parses and routes it to
 * onErro or oncallback. A DialogUtil progress dialog is shown before each attempt and dismissed
 * when that attempt ends.
 */
package com.valvalio.QHwoyx.json;

import android.content.Context;
import android.content.DialogInterface;

import com.valvalio.QHwoyx.BaseActivity;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.DESUtils;
import com.valvalio.QHwoyx.util.DialogAnotherUtil;
import com.valvalio.QHwoyx.util.DialogUtil;
import com.valvalio.QHwoyx.util.HandlerErroUtil;
import com.valvalio.QHwoyx.util.Helper;
import com.valvalio.QHwoyx.util.LogUtil;
import com.valvalio.app.mapp.model.GXCBody;
import com.valvalio.app.mapp.model.GXCDatapackage;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.C0001Request;
import com.valvalio.app.mapp.model.req.C0002Request;
import com.valvalio.app.mapp.model.req.C0003Request;
import com.valvalio.app.mapp.model.req.C0004Request;
import com.valvalio.app.mapp.model.req.C0005Request;
import com.valvalio.app.mapp.model.req.C0006Request;
import com.valvalio.app.mapp.model.req.C0007Request;
import com.valvalio.app.mapp.model.req.C0008Request;
import com.valvalio.app.mapp.model.req.CF0009Request;
import com.valvalio.app.mapp.model.req.CF0010Request;
import com.valvalio.app.mapp.model.req.CF0011Request;
import com.valvalio.app.mapp.model.req.CF0020Request;
import com.valvalio.app.mapp.model.req.CF0021Request;
import com.valvalio.app.mapp.model.req.CF0024Request;
import com.valvalio.app.mapp.model.req.CF0025Request;
import com.valvalio.app.mapp.model.req.CF0026Request;
import com.valvalio.app.mapp.model.req.CF0027Request;
import com.valvalio.app.mapp.model.req.CF0029Request;
import com.valvalio.app.mapp.model.req.CF0030Request;
import com.valvalio.app.mapp.model.req.CF0031Request;
import com.valvalio.app.mapp.model.req.CF0034Request;
import com.valvalio.app.mapp.model.req.CF0035Request;
import com.valvalio.app.mapp.model.req.CF0036Request;
import com.valvalio.app.mapp.model.req.CF0037Request;
import com.valvalio.app.mapp.model.req.CF0038Request;
import com.valvalio.app.mapp.model.req.CF0039Request;
import com.valvalio.app.mapp.model.req.CF0040Request;
import com.valvalio.app.mapp.model.req.CF0041Request;
import com.valvalio.app.mapp.model.req.CF0042Request;
import com.valvalio.app.mapp.model.req.CF0043Request;
import com.valvalio.app.mapp.model.req.CF0044Request;
import com.valvalio.app.mapp.model.req.CF0046Request;
import com.valvalio.app.mapp.model.req.CF0047Request;
import com.valvalio.app.mapp.model.req.CF0048Request;
import com.valvalio.app.mapp.model.req.CF0049Request;
import com.valvalio.app.mapp.model.req.CF0050Request;
import com.valvalio.app.mapp.model.req.CF0052Request;
import com.valvalio.app.mapp.model.req.CF0053Request;
import com.valvalio.app.mapp.model.req.CF0055Request;
import com.valvalio.app.mapp.model.req.CF0056Request;
import com.valvalio.app.mapp.model.req.CF0057Request;
import com.valvalio.app.mapp.model.req.CF0058Request;
import com.valvalio.app.mapp.model.req.CGerrorRequest;
import com.valvalio.app.mapp.model.req.Q0056Request;
import com.valvalio.app.mapp.model.req.S0002Request;
import com.valvalio.app.mapp.model.req.S0003Request;
import com.valvalio.app.mapp.model.req.YX001Request;
import com.valvalio.app.mapp.model.req.YX002Request;
import com.valvalio.app.mapp.model.req.YX003Request;
import com.valvalio.app.mapp.model.rsp.C0001Response;
import com.valvalio.app.mapp.model.rsp.C0002Response;
import com.valvalio.app.mapp.model.rsp.C0003Response;
import com.valvalio.app.mapp.model.rsp.C0004Response;
import com.valvalio.app.mapp.model.rsp.C0005Response;
import com.valvalio.app.mapp.model.rsp.C0006Response;
import com.valvalio.app.mapp.model.rsp.C0007Response;
import com.valvalio.app.mapp.model.rsp.C0008Response;
import com.valvalio.app.mapp.model.rsp.CF0009Response;
import com.valvalio.app.mapp.model.rsp.CF0010Response;
import com.valvalio.app.mapp.model.rsp.CF0011Response;
import com.valvalio.app.mapp.model.rsp.CF0020Response;
import com.valvalio.app.mapp.model.rsp.CF0021Response;
import com.valvalio.app.mapp.model.rsp.CF0024Response;
import com.valvalio.app.mapp.model.rsp.CF0025Response;
import com.valvalio.app.mapp.model.rsp.CF0026Response;
import com.valvalio.app.mapp.model.rsp.CF0027Response;
import com.valvalio.app.mapp.model.rsp.CF0029Response;
import com.valvalio.app.mapp.model.rsp.CF0030Response;
import com.valvalio.app.mapp.model.rsp.CF0031Response;
import com.valvalio.app.mapp.model.rsp.CF0034Response;
import com.valvalio.app.mapp.model.rsp.CF0035Response;
import com.valvalio.app.mapp.model.rsp.CF0036Response;
import com.valvalio.app.mapp.model.rsp.CF0037Response;
import com.valvalio.app.mapp.model.rsp.CF0038Response;
import com.valvalio.app.mapp.model.rsp.CF0039Response;
import com.valvalio.app.mapp.model.rsp.CF0040Response;
import com.valvalio.app.mapp.model.rsp.CF0041Response;
import com.valvalio.app.mapp.model.rsp.CF0042Response;
import com.valvalio.app.mapp.model.rsp.CF0043Response;
import com.valvalio.app.mapp.model.rsp.CF0044Response;
import com.valvalio.app.mapp.model.rsp.CF0046Response;
import com.valvalio.app.mapp.model.rsp.CF0047Response;
import com.valvalio.app.mapp.model.rsp.CF0048Response;
import com.valvalio.app.mapp.model.rsp.CF0049Response;
import com.valvalio.app.mapp.model.rsp.CF0050Response;
import com.valvalio.app.mapp.model.rsp.CF0052Response;
import com.valvalio.app.mapp.model.rsp.CF0053Response;
import com.valvalio.app.mapp.model.rsp.CF0055Response;
import com.valvalio.app.mapp.model.rsp.CF0056Response;
import com.valvalio.app.mapp.model.rsp.CF0057Response;
import com.valvalio.app.mapp.model.rsp.CF0058Response;
import com.valvalio.app.mapp.model.rsp.Q0056Response;
import com.valvalio.app.mapp.model.rsp.S0002Response;
import com.valvalio.app.mapp.model.rsp.S0003Response;
import com.valvalio.app.mapp.model.rsp.YX001Response;
import com.valvalio.app.mapp.model.rsp.YX002Response;
import com.valvalio.app.mapp.model.rsp.YX003Response;
import com.valvalio.butterfly.mapp.core.model.IMappDatapackage;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class JsonService implements IService {

	/**
	 * Name of the only form field in the POST body; createHttpEntiry stores the encoded package
	 * under it.
	 */
	private static final String BASIC_NAME = "msg";
	/**
	 * Charset given to UrlEncodedFormEntity; an UnsupportedEncodingException from it reaches
	 * request, which then dismisses the progress dialog and logs.
	 */
	private static final String UTF_8 = "UTF-8";
	/**
	 * Issues every POST and every retry; built from the constructor's context.
	 */
	private AQuery mAQuery;
	/**
	 * Read only by createDataPackage for the app version name; request and the callbacks use the
	 * context passed with each call instead.
	 */
	private Context mContext;
	/**
	 * Holds the callback of the most recent request call, and each call replaces it; retries refer
	 * to their own callback instance through self, not this field.
	 */
	private AjaxCallback<String> cb;

	/**
	 * Returns the same AQuery instance that request posts through.
	 */
	public AQuery getAquery() {
		return mAQuery;
	}

	/**
	 * Both fields are set once here; this context is the source of the app version in every header
	 * built later.
	 */
	public JsonService(Context context) {
		mAQuery = new AQuery(context);
		mContext = context;
	}

	/** The address the requests are posted to. */
	protected String getURL() {
		// Looked up on every call, including each retry and each log line, so every attempt reads
		// RequestURL's current value.
		return RequestURL.getURL();
	}

	/**
	 * Receiver for one request's outcome, parameterized by the response body type. request and
	 * onCallBack call onErro or oncallback on it. The transport path with getNetWorkError true and
	 * a reply whose response code is "0001" return without calling either method.
	 */
	public abstract static class CallBack<T extends GXCBody> {

		/**
		 * Returning true makes a failed transport end quietly, with no automatic retry, no retry
		 * dialog and no onErro call; the default false enables both retry stages.
		 */
		protected boolean getNetWorkError() {
			return false;
		}

		/**
		 * Gets the header when HandlerErroUtil.handlerHeader flags it. It gets null when the reply
		 * string is null, decoding or parsing fails, or the user cancels the retry dialog.
		 */
		public abstract void onErro(GXCHeader erroHead);

		/**
		 * Gets data.getBody() cast without a check, so the body's runtime type is whatever
		 * JsonConverter built for the package.
		 */
		public abstract void oncallback(T response);
	}

	/**
	 * Used only to write request packages; onCallBack parses replies with a fresh JsonConverter
	 * each time.
	 */
	private JsonConverter mConverter = new JsonConverter();

	/**
	 * Cancels through AQuery.ajaxCancel; no progress dialog is dismissed here.
	 */
	public void cancle() {
		mAQuery.ajaxCancel();
	}

	/**
	 * Sent with business code "error" and parsed as a plain GXCBody. With progress and toast both
	 * false, no dialog is shown first and HandlerErroUtil always gets false for its toast flags.
	 */
	@Override
	public void requestError(Context context, CGerrorRequest requestData,
			CallBack<GXCBody> callback) {
		request(requestData, "error", callback, GXCBody.class, context, false,
				false);
	}

	/**
	 * Like the other typed wrappers, this only picks a business code and a response class. Here
	 * the code is BIZCODE[1], while C0003, C0004 and C0001 use indexes 2, 3 and 0. Toasts are
	 * always enabled, so HandlerErroUtil may report the error once the third attempt fails.
	 */
	@Override
	public void requestC0002(Context context, C0002Request requestData,
			boolean isShowProgress, CallBack<C0002Response> callback) {
		request(requestData, BIZCODE[1], callback, C0002Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestC0003(Context context, C0003Request requestData,
			boolean isShowProgress, CallBack<C0003Response> callback) {
		request(requestData, BIZCODE[2], callback, C0003Response.class,
				context, isShowProgress, true);
	}

	/**
	 * The remaining wrappers pass the lowercase form of their own method suffix, such as "c0005",
	 * as the business code. A new operation follows the same shape: its code, its response class,
	 * and true for toasts.
	 */
	@Override
	public void requestC0005(Context context, C0005Request requestData,
			boolean isShowProgress, CallBack<C0005Response> callback) {
		request(requestData, "c0005", callback, C0005Response.class, context,
				isShowProgress, true);
	}

	@Override
	public void requestC0008(Context context, C0008Request requestData,
			boolean isShowProgress, CallBack<C0008Response> callback) {
		request(requestData, "c0008", callback, C0008Response.class, context,
				isShowProgress, true);
	}

	@Override
	public void requestC0006(Context context, C0006Request requestData,
			boolean isShowProgress, CallBack<C0006Response> callback) {
		request(requestData, "c0006", callback, C0006Response.class, context,
				isShowProgress, true);
	}

	@Override
	public void requestC0007(Context context, C0007Request requestData,
			boolean isShowProgress, CallBack<C0007Response> callback) {
		request(requestData, "c0007", callback, C0007Response.class, context,
				isShowProgress, true);
	}

	@Override
	public void requestCF0010(Context context, CF0010Request requestData,
			boolean isShowProgress, CallBack<CF0010Response> callback) {
		request(requestData, "cf0010", callback, CF0010Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0011(Context context, CF0011Request requestData,
			boolean isShowProgress, CallBack<CF0011Response> callback) {
		request(requestData, "cf0011", callback, CF0011Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0020(Context context, CF0020Request requestData,
			boolean isShowProgress, CallBack<CF0020Response> callback) {
		request(requestData, "cf0020", callback, CF0020Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0021(Context context, CF0021Request requestData,
			boolean isShowProgress, CallBack<CF0021Response> callback) {
		request(requestData, "cf0021", callback, CF0021Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0024(Context context, CF0024Request requestData,
			boolean isShowProgress, CallBack<CF0024Response> callback) {
		request(requestData, "cf0024", callback, CF0024Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0027(Context context, CF0027Request requestData,
			boolean isShowProgress, CallBack<CF0027Response> callback) {
		request(requestData, "cf0027", callback, CF0027Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0029(Context context, CF0029Request requestData,
			boolean isShowProgress, CallBack<CF0029Response> callback) {
		request(requestData, "cf0029", callback, CF0029Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0030(Context context, CF0030Request requestData,
			boolean isShowProgress, CallBack<CF0030Response> callback) {
		request(requestData, "cf0030", callback, CF0030Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0031(Context context, CF0031Request requestData,
			boolean isShowProgress, CallBack<CF0031Response> callback) {
		request(requestData, "cf0031", callback, CF0031Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0035(Context context, CF0035Request requestData,
			boolean isShowProgress, CallBack<CF0035Response> callback) {
		request(requestData, "cf0035", callback, CF0035Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0025(Context context, CF0025Request requestData,
			boolean isShowProgress, CallBack<CF0025Response> callback) {
		request(requestData, "cf0025", callback, CF0025Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestC0004(Context context, C0004Request requestData,
			boolean isShowProgress, CallBack<C0004Response> callback) {
		request(requestData, BIZCODE[3], callback, C0004Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0009(Context context, CF0009Request requestData,
			boolean isShowProgress, CallBack<CF0009Response> callback) {
		request(requestData, "cf0009", callback, CF0009Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0034(Context context, CF0034Request requestData,
			boolean isShowProgress, CallBack<CF0034Response> callback) {
		request(requestData, "cf0034", callback, CF0034Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0026(Context context, CF0026Request requestData,
			boolean isShowProgress, CallBack<CF0026Response> callback) {
		request(requestData, "cf0026", callback, CF0026Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0036(Context context, CF0036Request requestData,
			boolean isShowProgress, CallBack<CF0036Response> callback) {
		request(requestData, "cf0036", callback, CF0036Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0037(Context context, CF0037Request requestData,
			boolean isShowProgress, CallBack<CF0037Response> callback) {
		request(requestData, "cf0037", callback, CF0037Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0038(Context context, CF0038Request requestData,
			boolean isShowProgress, CallBack<CF0038Response> callback) {
		request(requestData, "cf0038", callback, CF0038Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0039(Context context, CF0039Request requestData,
			boolean isShowProgress, CallBack<CF0039Response> callback) {
		request(requestData, "cf0039", callback, CF0039Response.class,
				context, isShowProgress, true);
	}

	/**
	 * The argument is named body here, but it is handled exactly like requestData in the other
	 * wrappers.
	 */
	@Override
	public void requestYX001(Context context, YX001Request body,
			boolean isShowProgress, CallBack<YX001Response> callback) {
		request(body, "yx001", callback, YX001Response.class, context,
				isShowProgress, true);
	}

	@Override
	public void requestQ0056(Context context, Q0056Request requestData,
			boolean isShowProgress, CallBack<Q0056Response> callback) {
		request(requestData, "q0056", callback, Q0056Response.class, context,
				isShowProgress, true);
	}

	@Override
	public void requestCF0040(Context context, CF0040Request requestData,
			boolean isShowProgress, CallBack<CF0040Response> callback) {
		request(requestData, "cf0040", callback, CF0040Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0041(Context context, CF0041Request requestData,
			boolean isShowProgress, CallBack<CF0041Response> callback) {
		request(requestData, "cf0041", callback, CF0041Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0042(Context context, CF0042Request requestData,
			boolean isShowProgress, CallBack<CF0042Response> callback) {
		request(requestData, "cf0042", callback, CF0042Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0043(Context context, CF0043Request requestData,
			boolean isShowProgress, CallBack<CF0043Response> callback) {
		request(requestData, "cf0043", callback, CF0043Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0044(Context context, CF0044Request requestData,
			boolean isShowProgress, CallBack<CF0044Response> callback) {
		request(requestData, "cf0044", callback, CF0044Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0046(Context context, CF0046Request requestData,
			boolean isShowProgress, CallBack<CF0046Response> callback) {
		request(requestData, "cf0046", callback, CF0046Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0047(Context context, CF0047Request requestData,
			boolean isShowProgress, CallBack<CF0047Response> callback) {
		request(requestData, "cf0047", callback, CF0047Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0048(Context context, CF0048Request requestData,
			boolean isShowProgress, CallBack<CF0048Response> callback) {
		request(requestData, "cf0048", callback, CF0048Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0049(Context context, CF0049Request requestData,
			boolean isShowProgress, CallBack<CF0049Response> callback) {
		request(requestData, "cf0049", callback, CF0049Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0050(Context context, CF0050Request requestData,
			boolean isShowProgress, CallBack<CF0050Response> callback) {
		request(requestData, "cf0050", callback, CF0050Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0052(Context context, CF0052Request requestData,
			boolean isShowProgress, CallBack<CF0052Response> callback) {
		request(requestData, "cf0052", callback, CF0052Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0053(Context context, CF0053Request requestData,
			boolean isShowProgress, CallBack<CF0053Response> callback) {
		request(requestData, "cf0053", callback, CF0053Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0055(Context context, CF0055Request requestData,
			boolean isShowProgress, CallBack<CF0055Response> callback) {
		request(requestData, "cf0055", callback, CF0055Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0056(Context context, CF0056Request requestData,
			boolean isShowProgress, CallBack<CF0056Response> callback) {
		request(requestData, "cf0056", callback, CF0056Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0057(Context context, CF0057Request requestData,
			boolean isShowProgress, CallBack<CF0057Response> callback) {
		request(requestData, "cf0057", callback, CF0057Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestCF0058(Context context, CF0058Request requestData,
			boolean isShowProgress, CallBack<CF0058Response> callback) {
		request(requestData, "cf0058", callback, CF0058Response.class,
				context, isShowProgress, true);
	}

	/**
	 * Only this wrapper changes its argument before sending. It writes a fixed app key into the
	 * caller's request object in place, so any later reuse of that object carries the key.
	 */
	@Override
	public void requestC0001(Context context, C0001Request requestData,
			boolean isShowProgress, CallBack<C0001Response> callback) {
		// A null request skips the key and is still sent; createDataPackage then puts a null body
		// into the package.
		if (requestData != null) {
			requestData.setAppKey("APP_KEY_PLACEHOLDER");
		}
		request(requestData, BIZCODE[0], callback, C0001Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestS0002(Context context, S0002Request requestData,
			boolean isShowProgress, CallBack<S0002Response> callback) {
		request(requestData, "s0002", callback, S0002Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestS0003(Context context, S0003Request requestData,
			boolean isShowProgress, CallBack<S0003Response> callback) {
		request(requestData, "s0003", callback, S0003Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestYX002(Context context, YX002Request requestData,
			boolean isShowProgress, CallBack<YX002Response> callback) {
		request(requestData, "yx002", callback, YX002Response.class,
				context, isShowProgress, true);
	}

	@Override
	public void requestYX003(Context context, YX003Request requestData,
			boolean isShowProgress, CallBack<YX003Response> callback) {
		request(requestData, "yx003", callback, YX003Response.class,
				context, isShowProgress, true);
	}

	/**
	 * Raw CallBack and Class types let every wrapper share this method, hence the unchecked
	 * suppression. The steps are: attach activity params, show progress, build the AjaxCallback,
	 * set the Cookie header, post. If the first body cannot be built, the
	 * UnsupportedEncodingException dismisses the progress dialog, is logged, and the CallBack is
	 * never called.
	 */
	@SuppressWarnings({ "unchecked" })
	public void request(GXCBody request, final String bizCode,
			final CallBack callback, final Class responseClass,
			final Context context, final boolean isShowProgress,
			final boolean isShowToast) {

		try {
			// The activity's params map is attached only when the context is a BaseActivity, the
			// request is non-null and the map exists; other contexts send the request unchanged.
			if ((context instanceof BaseActivity) && (request != null)
					&& (((BaseActivity) context).getParamsMap() != null)) {
				// Creates the expand map on demand so a request without one can still carry
				// params.
				if (request.getExpand() == null) {
					Map<String, Object> expand = new HashMap<String, Object>();
					request.setExpand(expand);
				}
				// An existing "params" entry wins, so a caller that set one keeps its own value;
				// the activity map is stored by reference, not copied.
				if (request.getExpand().get("params") == null) {
					request.getExpand().put("params",
							((BaseActivity) context).getParamsMap());
				}
			}
			if (isShowProgress)
				DialogUtil.showCustomerProgressDialog(context);

			// One callback object serves the first attempt and all its retries, which pass it back
			// to ajax as self, so submitIndex and the Cookie header set below stay with it.
			cb = new AjaxCallback<String>() {

				// attempts left before the retry dialog is shown
				private int submitIndex = 3;

				@Override
				public void callback(String url, String object,
						AjaxStatus status) {
					final AjaxCallback<String> self = this;
					LogUtil.e(" statusCode = " + status.getCode());
					// Closes the dialog of the attempt that just ended; each retry shows a new
					// one.
					if (isShowProgress)
						DialogUtil.dismissDialog();
					// Counts down once per finished attempt. From the start value 3, failures one
					// and two leave 2 and 1 and retry silently. Failure three leaves 0, which lets
					// HandlerErroUtil toast and opens the dialog. A failure after a dialog retry
					// leaves -1, so there is no toast and the dialog opens again.
					submitIndex--;
					// A true result is treated as a failed transport and handled inside this
					// branch; false means a reply arrived, and it goes to onCallBack below.
					if (HandlerErroUtil.handlerStatus(context, status,
							isShowToast && (submitIndex == 0))) {
						if (isShowProgress)
							DialogUtil.dismissDialog();
						LogUtil.e("erro code = " + status.getCode() + " url = "
								+ getURL());
						// Subclasses returning true from getNetWorkError skip both retry stages
						// and get no onErro call.
						if (!callback.getNetWorkError()) {
							if (submitIndex > 0) {
								LogUtil.e("submitIndex = " + submitIndex
										+ "  retrcy");
								try {
									if (isShowProgress)
										DialogUtil
												.showCustomerProgressDialog(context);
									// Rebuilds the body from the same request and bizCode, so any
									// change made to the request object in the meantime is sent.
									// The return keeps the retry dialog from also opening.
									mAQuery.ajax(getURL(),
											createHttpEntiry(request, bizCode),
											String.class, self);
									return;
								} catch (UnsupportedEncodingException e) {
									// If re-encoding fails, control falls through to the retry
									// dialog below.
									if (isShowProgress)
										DialogUtil.dismissDialog();
									LogUtil.e(e);
								}
							}
							// Closes any dialog DialogAnotherUtil still shows before opening the
							// alert.
							DialogAnotherUtil.dismissDialog();
							DialogAnotherUtil
									.showCustomAlertDialogWithMessage(
											context,
											"网络连接错误",
											"网络连接错误",
											"重试",
											"取消",
											new DialogInterface.OnClickListener() {
												// The positive button resends with the same callback
												// object, so a failure of that attempt runs the same
												// checks with submitIndex below zero.
												public void onClick(
														DialogInterface dialog,
														int which) {
													try {
														if (isShowProgress)
															DialogUtil
																	.showCustomerProgressDialog(context);
														mAQuery.ajax(
																getURL(),
																createHttpEntiry(
																		request,
																		bizCode),
																String.class,
																self);
													} catch (UnsupportedEncodingException e) {
														if (isShowProgress)
															DialogUtil
																	.dismissDialog();
														LogUtil.e(e);
													}
												}
											},
											new DialogInterface.OnClickListener() {

												// The negative button ends the request: the progress
												// dialog is dismissed and onErro gets null, since
												// there is no header.
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (isShowProgress)
														DialogUtil
																.dismissDialog();
													callback.onErro(null);
												}
											});
						}
						// After the failure path, parsing is skipped whether or not a retry was
						// started.
						return;
					}

					onCallBack(context, callback, responseClass, object,
							isShowToast);
				}
			};
			LogUtil.e("request Url = " + getURL());
			// Set once, before the first attempt; retries keep it because they send the same
			// callback object. The session id is read now, so a change during retries is not
			// picked up.
			cb.header("Cookie", AppUtility.getInstance().getSessionId());
			// The map from createHttpEntiry carries the encoded body as its only entry, which
			// makes this a form POST.
			mAQuery.ajax(getURL(),
					createHttpEntiry(request, bizCode), String.class, cb);
		} catch (UnsupportedEncodingException e) {
			if (isShowProgress)
				DialogUtil.dismissDialog();
			LogUtil.e(e);
		}
	}

	/**
	 * Turns the raw reply string into a call on the CallBack. The order is: null check,
	 * decryptNoDes with a fixed key, parse into GXCDatapackage, header check by HandlerErroUtil,
	 * then delivery of the body.
	 */
	private void onCallBack(Context context, CallBack callback,
			Class responseClass, String object, boolean isShowToast) {
		// A null reply string goes straight to onErro(null); the progress dialog was already
		// closed by the AjaxCallback.
		if (object == null) {
			callback.onErro(null);
			return;
		}
		// Uses the same fixed key as the encryptNoDes call in createHttpEntiry; a null result is
		// handled like a null reply.
		String json = DESUtils.decryptNoDes(object, "DES_KEY_PLACEHOLDER");
		LogUtil.e("json: " + json);
		if (json == null) {
			callback.onErro(null);
			return;
		}
		GXCDatapackage data = null;
		try {
			// The package class is resolved through the context's class loader; a
			// ClassNotFoundException leaves data null and takes the null path below.
			ClassLoader loader = context.getClassLoader();
			Class<?> dataClass = loader.loadClass(GXCDatapackage.class
					.getName());
			// A new converter for each reply, separate from mConverter.
			JsonConverter converter = new JsonConverter();
			data = (GXCDatapackage) converter.readJsonStringToObject(json,
					dataClass);
		} catch (ClassNotFoundException e) {
			LogUtil.e(e);
		}

		// Both a parse that yields null and a class that fails to load end here. The progress
		// dialog is closed whether or not this request showed one, and onErro gets null.
		if (data == null) {
			DialogUtil.dismissDialog();
			callback.onErro(null);
		} else {
			GXCHeader header = (GXCHeader) data.getHeader();
			// A true result means the header carries an error. HandlerErroUtil may toast if
			// isShowToast allows, and the same header is passed to onErro.
			if (HandlerErroUtil.handlerHeader(context, header, isShowToast)) {
				DialogUtil.dismissDialog();
				callback.onErro(header);
			} else if (header == null || !("0001".equals(header.getRespCode()))) {
				GXCBody body = (GXCBody) data.getBody();
				callback.oncallback(body);
			}
		}
	}

	/**
	 * Returns AQuery params whose only key is "%entity", which AQuery sends as the raw POST entity
	 * instead of building form fields from the map. The package is turned into JSON with
	 * mConverter, logged, passed to encryptNoDes with a fixed key and then form-encoded under
	 * "msg".
	 */
	@SuppressWarnings("rawtypes")
	private Map<String, Object> createHttpEntiry(GXCBody request, String bizCode)
			throws UnsupportedEncodingException {
		String jsonStr = mConverter
				.writeObjectToJsonString(createDataPackage(request, bizCode));
		LogUtil.e("request : " + jsonStr);
		// The log line above shows the plain JSON; only this encoded text is sent.
		jsonStr = DESUtils.encryptNoDes(jsonStr, "DES_KEY_PLACEHOLDER");

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair(BASIC_NAME, jsonStr));
		// Produces msg=<encoded text> URL-encoded; an UnsupportedEncodingException from here
		// propagates to request.
		HttpEntity entity = new UrlEncodedFormEntity(pairs, UTF_8);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("%entity", entity);
		return params;
	}

	/**
	 * Builds a fresh header on every call, so each retry reads the current user info and app
	 * version again; the mode is always "1".
	 */
	@SuppressWarnings("rawtypes")
	private IMappDatapackage createDataPackage(GXCBody request, String bizCode) {

		IMappDatapackage dataPackage = new GXCDatapackage();
		dataPackage.setBody(request);
		GXCHeader requestHeader = new GXCHeader();
		requestHeader.setBizCode(bizCode);
		requestHeader.setMode("1");
		requestHeader.setAppType(Constants.APP_TYPE);
		requestHeader.setAppVersion(Helper.getVersionName(mContext));
		// User info is copied into the header only when AppUtility has it; otherwise the field is
		// left unset.
		if (AppUtility.getInstance().getUserInfo() != null) {
			requestHeader.setUserInfo(AppUtility.getInstance().getUserInfo());
		}
		dataPackage.setHeader(requestHeader);
		return dataPackage;
	}
}
