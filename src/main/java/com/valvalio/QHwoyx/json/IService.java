/*
 * Declares the client's server requests, one method per bizCode, with the code in the method name.
 * The request and response types follow the same code: requestCF0010 sends a CF0010Request and
 * hands back a CF0010Response, the rsp class that JsonConverter picks for a body whose header
 * carries bizCode cf0010. Every call takes a Context and a JsonService.CallBack typed to its
 * reply, and all but requestError also take a showProgress flag.
 */
package com.valvalio.QHwoyx.json;

import android.content.Context;

import com.valvalio.QHwoyx.json.JsonService.CallBack;
import com.valvalio.app.mapp.model.GXCBody;
import com.valvalio.app.mapp.model.req.*;
import com.valvalio.app.mapp.model.rsp.*;

/**
 * The server calls: one method a bizCode. Each takes the request body and hands the reply body
 * to the callback.
 */
public interface IService {

	/** bizCodes of c0001 to c0004 */
	String[] BIZCODE = { "c0001", "c0002", "c0003", "c0004" };

	/**
	 * The only call without a showProgress flag. Its reply type is the plain GXCBody, not a
	 * response class of its own.
	 */
	void requestError(Context context, CGerrorRequest request, CallBack<GXCBody> callback);
	/**
	 * From here on every method has the same shape: context, request, showProgress, then a
	 * callback whose type parameter is that code's response class.
	 */
	void requestC0002(Context context, C0002Request request, boolean showProgress, CallBack<C0002Response> callback);
	void requestC0003(Context context, C0003Request request, boolean showProgress, CallBack<C0003Response> callback);
	void requestC0005(Context context, C0005Request request, boolean showProgress, CallBack<C0005Response> callback);
	void requestC0008(Context context, C0008Request request, boolean showProgress, CallBack<C0008Response> callback);
	void requestC0006(Context context, C0006Request request, boolean showProgress, CallBack<C0006Response> callback);
	void requestC0007(Context context, C0007Request request, boolean showProgress, CallBack<C0007Response> callback);
	void requestCF0010(Context context, CF0010Request request, boolean showProgress, CallBack<CF0010Response> callback);
	void requestCF0011(Context context, CF0011Request request, boolean showProgress, CallBack<CF0011Response> callback);
	void requestCF0020(Context context, CF0020Request request, boolean showProgress, CallBack<CF0020Response> callback);
	void requestCF0021(Context context, CF0021Request request, boolean showProgress, CallBack<CF0021Response> callback);
	void requestCF0024(Context context, CF0024Request request, boolean showProgress, CallBack<CF0024Response> callback);
	void requestCF0027(Context context, CF0027Request request, boolean showProgress, CallBack<CF0027Response> callback);
	void requestCF0029(Context context, CF0029Request request, boolean showProgress, CallBack<CF0029Response> callback);
	void requestCF0030(Context context, CF0030Request request, boolean showProgress, CallBack<CF0030Response> callback);
	void requestCF0031(Context context, CF0031Request request, boolean showProgress, CallBack<CF0031Response> callback);
	void requestCF0035(Context context, CF0035Request request, boolean showProgress, CallBack<CF0035Response> callback);
	void requestCF0025(Context context, CF0025Request request, boolean showProgress, CallBack<CF0025Response> callback);
	void requestC0004(Context context, C0004Request request, boolean showProgress, CallBack<C0004Response> callback);
	void requestCF0009(Context context, CF0009Request request, boolean showProgress, CallBack<CF0009Response> callback);
	void requestCF0034(Context context, CF0034Request request, boolean showProgress, CallBack<CF0034Response> callback);
	void requestCF0026(Context context, CF0026Request request, boolean showProgress, CallBack<CF0026Response> callback);
	void requestCF0036(Context context, CF0036Request request, boolean showProgress, CallBack<CF0036Response> callback);
	void requestCF0037(Context context, CF0037Request request, boolean showProgress, CallBack<CF0037Response> callback);
	void requestCF0038(Context context, CF0038Request request, boolean showProgress, CallBack<CF0038Response> callback);
	void requestCF0039(Context context, CF0039Request request, boolean showProgress, CallBack<CF0039Response> callback);
	/**
	 * Its parameters are named body and isShowProgress, and its callback type is written as
	 * JsonService.CallBack, but the signature matches the others.
	 */
	void requestYX001(Context context, YX001Request body, boolean isShowProgress, JsonService.CallBack<YX001Response> callback);
	/**
	 * Codes with Q, S and YX prefixes share this interface with the C and CF codes; the prefix is
	 * part of both the bizCode and the type names.
	 */
	void requestQ0056(Context context, Q0056Request request, boolean showProgress, CallBack<Q0056Response> callback);
	void requestCF0040(Context context, CF0040Request request, boolean showProgress, CallBack<CF0040Response> callback);
	void requestCF0041(Context context, CF0041Request request, boolean showProgress, CallBack<CF0041Response> callback);
	void requestCF0042(Context context, CF0042Request request, boolean showProgress, CallBack<CF0042Response> callback);
	void requestCF0043(Context context, CF0043Request request, boolean showProgress, CallBack<CF0043Response> callback);
	void requestCF0044(Context context, CF0044Request request, boolean showProgress, CallBack<CF0044Response> callback);
	void requestCF0046(Context context, CF0046Request request, boolean showProgress, CallBack<CF0046Response> callback);
	void requestCF0047(Context context, CF0047Request request, boolean showProgress, CallBack<CF0047Response> callback);
	void requestCF0048(Context context, CF0048Request request, boolean showProgress, CallBack<CF0048Response> callback);
	void requestCF0049(Context context, CF0049Request request, boolean showProgress, CallBack<CF0049Response> callback);
	void requestCF0050(Context context, CF0050Request request, boolean showProgress, CallBack<CF0050Response> callback);
	void requestCF0052(Context context, CF0052Request request, boolean showProgress, CallBack<CF0052Response> callback);
	void requestCF0053(Context context, CF0053Request request, boolean showProgress, CallBack<CF0053Response> callback);
	void requestCF0055(Context context, CF0055Request request, boolean showProgress, CallBack<CF0055Response> callback);
	void requestCF0056(Context context, CF0056Request request, boolean showProgress, CallBack<CF0056Response> callback);
	void requestCF0057(Context context, CF0057Request request, boolean showProgress, CallBack<CF0057Response> callback);
	void requestCF0058(Context context, CF0058Request request, boolean showProgress, CallBack<CF0058Response> callback);
	/**
	 * BIZCODE lists c0001 to c0004 in lower case. JsonConverter upper-cases a bizCode before it
	 * looks up the response class, so c0001 still maps to C0001Response.
	 */
	void requestC0001(Context context, C0001Request request, boolean showProgress, CallBack<C0001Response> callback);
	void requestS0002(Context context, S0002Request request, boolean showProgress, CallBack<S0002Response> callback);
	void requestS0003(Context context, S0003Request request, boolean showProgress, CallBack<S0003Response> callback);
	void requestYX002(Context context, YX002Request request, boolean showProgress, CallBack<YX002Response> callback);
	/**
	 * A new bizCode needs a method here plus request and response classes. The response class must
	 * go in the rsp package, named by the upper-case code, so that JsonConverter can find it by
	 * name.
	 */
	void requestYX003(Context context, YX003Request request, boolean showProgress, CallBack<YX003Response> callback);
}
