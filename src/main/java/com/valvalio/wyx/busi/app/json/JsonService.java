/*
 * Subclass of the base JsonService that changes only where calls go and adds four typed entry
 * points. Each requestQ method hands the inherited request method its request body, a lowercase
 * call code, the callback and the response class. It also passes the caller's context and progress
 * flag, and always a final true. The base class decides how each of these is used.
 */
package com.valvalio.wyx.busi.app.json;

import android.content.Context;

import com.valvalio.app.mapp.model.req.Q0012Request;
import com.valvalio.app.mapp.model.req.Q0013Request;
import com.valvalio.app.mapp.model.req.Q0014Request;
import com.valvalio.app.mapp.model.req.Q0015Request;
import com.valvalio.app.mapp.model.rsp.Q0012Response;
import com.valvalio.app.mapp.model.rsp.Q0013Response;
import com.valvalio.app.mapp.model.rsp.Q0014Response;
import com.valvalio.app.mapp.model.rsp.Q0015Response;

/**
 * The Yxb client: the app's JsonService posting to YxbRequestURL, with the q0012-q0015 calls
 * (login, agency query, joining an agency, logout).
 */
public class JsonService extends com.valvalio.QHwoyx.json.JsonService {

	public JsonService(Context context) {
		super(context);
	}

	/**
	 * Replaces the base class's address with the one from YxbRequestURL, which is computed afresh
	 * on each call.
	 */
	@Override
	protected String getURL() {
		return YxbRequestURL.getURL();
	}

	/**
	 * The context given here reaches request on its own, apart from the one given to the
	 * constructor. The response class tells the base class which type the reply should become. The
	 * three methods below follow the same pattern.
	 */
	public void requestQ0012(Context context, Q0012Request requestData, boolean isShowProgress,
			CallBack<Q0012Response> callback) {
		request(requestData, "q0012", callback, Q0012Response.class, context, isShowProgress, true);
	}

	public void requestQ0013(Context context, Q0013Request requestData, boolean isShowProgress,
			CallBack<Q0013Response> callback) {
		request(requestData, "q0013", callback, Q0013Response.class, context, isShowProgress, true);
	}

	public void requestQ0014(Context context, Q0014Request requestData, boolean isShowProgress,
			CallBack<Q0014Response> callback) {
		request(requestData, "q0014", callback, Q0014Response.class, context, isShowProgress, true);
	}

	public void requestQ0015(Context context, Q0015Request requestData, boolean isShowProgress,
			CallBack<Q0015Response> callback) {
		request(requestData, "q0015", callback, Q0015Response.class, context, isShowProgress, true);
	}
}
