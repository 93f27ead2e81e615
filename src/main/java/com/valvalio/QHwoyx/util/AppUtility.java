/*
 * Holds the signed-in session and user data as one process-wide instance reached through
 * getInstance. Most fields are plain state that some code sets and other code reads. The city list
 * is the only field that loads itself, through a CF0009 request whose callback writes back into
 * the shared instance. The class is Serializable, so the whole object can be written out and later
 * put back with setInstance. The transient photo and the static orderID are not part of that
 * serialized form.
 */
package com.valvalio.QHwoyx.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CF0009Request;
import com.valvalio.app.mapp.model.rsp.Area;
import com.valvalio.app.mapp.model.rsp.CF0009Response;
import com.valvalio.app.mapp.model.rsp.S0002Response;
import com.valvalio.app.mapp.model.rsp.UserInfo;

import java.io.Serializable;
import java.util.List;

public class AppUtility implements Serializable {
	private static final long serialVersionUID = 8854150485900108472L;
	public static AppUtility app;
	public static final String WX_PAY_APPID = "YOUR_WX_PAY_APP_ID";

	private String userCode;
	private List<Area> cities;
	private String areaId;
	private String deptId;
	private UserInfo userInfo;
	private String userId;
	private boolean isShutdown;
	private String sessionId;

	private static String orderID;

	public static String getOrderID() {
		return orderID;
	}

	public static void setOrderID(String orderid) {
		orderID = orderid;
	}

	private S0002Response response;
	private transient Drawable photo;

	private AppUtility() {
	}

	/**
	 * Synchronized so that two threads calling it first cannot each create an instance.
	 * setInstance does not take this lock and simply replaces the reference.
	 */
	public static synchronized AppUtility getInstance() {
		if (app == null)
			app = new AppUtility();
		return app;
	}

	public static void setInstance(AppUtility readObj) {
		app = readObj;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		// Writes to the shared instance app. That is the same object as this when the caller got
		// it from getInstance.
		app.areaId = areaId;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		app.deptId = deptId;
	}

	/**
	 * An empty list is treated like null and triggers a reload. initCities delivers its result
	 * through a callback, so this returns whatever cities holds when the request call returns.
	 * That may still be null or empty.
	 */
	public List<Area> getCities(Context context) {
		if (cities == null || cities.isEmpty())
			initCities(context);
		return cities;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCities(List<Area> cities) {
		app.cities = cities;
	}

	public void initCities(Context context) {
		JsonService service = new JsonService(context);
		service.requestCF0009(context, new CF0009Request(), false,
				new JsonService.CallBack<CF0009Response>() {

					@Override
					public void oncallback(CF0009Response t) {
						// 获取城市列表
						setCities(t.getCities());
					}

					// On an error reply the city list is left as it was, so a later getCities call
					// requests it again while it stays empty.
					@Override
					public void onErro(GXCHeader header) {
					}
				});
	}

	public boolean isShutdown() {
		return isShutdown;
	}

	public void setShutdown(boolean isShutdown) {
		this.isShutdown = isShutdown;
	}

	public void setMainInfo(S0002Response response) {
		this.response = response;
	}

	public S0002Response getMainInfo() {
		return response;
	}

	public void setPhoto(Drawable photo) {
		this.photo = photo;
	}

	public Drawable getPhoto() {
		return photo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}


}
