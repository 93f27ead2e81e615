/*
 * Turns the JSON reply of an AQuery request into a typed body for subclasses. The framework calls
 * callback(url, object, status). This override runs the base handling first, then reads the header
 * node. Only when the header's response code equals HandlerErroUtil.SUCCESS, or the header parses
 * to null, does it read the body node and hand it to the abstract callback(T). Every outcome that
 * yields no data reaches the subclass as callback(null).
 */
package com.valvalio.QHwoyx.json;

import com.valvalio.QHwoyx.util.HandlerErroUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.butterfly.mapp.core.model.IBody;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyAjaxCallback<T extends IBody> extends
		AjaxCallback<JSONObject> {
	private static final String NODE_HEADER = "header";
	private static final String NODE_BODY = "body";

	@Override
	public void callback(String url, JSONObject object, AjaxStatus status) {
		super.callback(url, object, status);
		try {
			if (object == null) {
				callback(null); // a network failure or timeout: no reply
				return;
			}
			JsonConverter converter = new JsonConverter();
			/******* 获取头部信息（header） ******/
			GXCHeader header = parseHeader(object, converter);
			// A null header counts as success, so the body is still parsed. A header whose code
			// differs from SUCCESS ends with callback(null), and the body node is never read.
			if (header != null && !HandlerErroUtil.SUCCESS.equals(header.getRespCode())) {
				callback(null); // an error reply carries no data
				return;
			}
			/******* 获取消息体（body） ******/
			T data = (T) parseBody(object, converter);
			callback(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private GXCHeader parseHeader(JSONObject object, JsonConverter converter)
			throws JSONException {
		// 获取Header节点内容
		String header = object.getString(NODE_HEADER);
		// 将header节点内容转换为GXCHeader对象
		return converter.readJsonStringToObject(header, GXCHeader.class);
	}
	
	private IBody parseBody(JSONObject object, JsonConverter converter)
			throws JSONException {
		// 获取Body节点内容
		String bodyStr = object.getString(NODE_BODY);
		// 获取 IBody对象
		IBody tsBody = converter.readJsonStringToObject(bodyStr, IBody.class);
		return tsBody;
	}
	
	abstract void callback(T object);
}
