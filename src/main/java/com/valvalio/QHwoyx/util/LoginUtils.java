/*
 * Rebuilds a login request from stored preferences for silent sign-in, and sends a logout request
 * for the current session.
 */
package com.valvalio.QHwoyx.util;

import android.content.Context;
import android.text.TextUtils;

import com.valvalio.app.mapp.model.req.Q0012Request;
import com.valvalio.app.mapp.model.req.Q0015Request;
import com.valvalio.app.mapp.model.rsp.Q0012Response;
import com.valvalio.app.mapp.model.rsp.Q0015Response;
import com.valvalio.wyx.busi.app.json.JsonService;

public class LoginUtils {
	public static boolean autoLogin(Context context, JsonService service, JsonService.CallBack<Q0012Response> listener) {
		boolean requestResult = false;
		Q0012Request requestContent = LoginUtils.createQuest();
		// Returns false and sends nothing when no credentials are stored; true means only that the
		// request was sent, and the reply comes through listener.
		if (requestContent != null) {
			requestResult = true;
			service.requestQ0012(context, requestContent, false, listener);
		}
		return requestResult;
	}

	private static Q0012Request createQuest() {
		Q0012Request requestContent = null;
		String userName = PrefUtility.get("username", "");
		if (!TextUtils.isEmpty(userName)) {
			String encryPasswd = PrefUtility.get("password", "");
			// The stored password is decrypted here, and an empty result also yields no request.
			String password = DesEncrypt.decryptDES(encryPasswd, "changeme");
			if (!TextUtils.isEmpty(password)) {
				requestContent = new Q0012Request();
				requestContent.setUserCode(userName);
				requestContent.setPassWd(password);
			}
		}
		return requestContent;
	}
	
	public static void logout(Context context, JsonService service, JsonService.CallBack<Q0015Response> listener){
		Q0015Request request = new Q0015Request();
		request.setSessionId(AppUtility.getInstance().getSessionId());
		// A null service is replaced by a new JsonService built from context.
		if(service == null){
			service = new JsonService(context);
		}
		service.requestQ0015(context, request, true, listener);
	}
}
