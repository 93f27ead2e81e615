/*
 * Builds a CF0040 menu-permission request from a fixed menu name and the current session id from
 * AppUtility, then sends it through the given JsonService; the result arrives only through the
 * callback.
 */
package com.valvalio.QHwoyx.util;

import android.content.Context;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.app.mapp.model.req.CF0040Request;
import com.valvalio.app.mapp.model.rsp.CF0040Response;

public class PermissionUtils {
	/**
	 * 菜单权限校验
	 * 
	 * @param menuName
	 *            手机端固定菜单名称
	 */
	public static void checkPermission(Context context, JsonService service, String menuName, JsonService.CallBack<CF0040Response> callback) {
		CF0040Request cf0040Request = new CF0040Request();
		cf0040Request.setMenuName(menuName);
		cf0040Request.setSessionId(AppUtility.getInstance().getSessionId());
		service.requestCF0040(context, cf0040Request, true, callback);
	}
}
