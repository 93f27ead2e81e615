/*
 * Uploads a Base64 image as a URL-encoded form POST through AQuery: createHttpEntiry builds the
 * body, uploadImg sends it with the session cookie and a progress dialog, and OnUploadListener
 * receives the response text or a failure signal.
 */
package com.ai.yunxiao.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.DialogAnotherUtil;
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

public class UploadImgUtil {
	
	/**
	 * Can be passed as imgTypeId, becoming the form field name that carries the image.
	 */
	public final static String IMGTYPEPHOTO = "imgBase64";
	
	/**
	 * onFaild fires on an encoding error, a null response or an AQuery failure; onBack gets the
	 * raw response text and its return value is ignored.
	 */
	public interface OnUploadListener {
		 void onFaild();
		 
		 String onBack(String response);
	}
	
	/** 
	 * 上传图片
	 * @param context
	 * @param uploadurl
	 * @param baseimg 图片Base64内容
	 * @param imgTypeId 图片参数名
	 * @param listener
	 */
	public static void uploadImg(Context context ,String uploadurl, String baseimg,String imgTypeId, final OnUploadListener listener) {
		Map<String, Object> entity = null;
		try {
			entity = createHttpEntiry(baseimg, imgTypeId);
		} catch (UnsupportedEncodingException e) {
			if (listener != null) {
				listener.onFaild();
			}
			return ;
		}
		AjaxCallback<String> cb = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (listener != null) {
					if (object != null) {
						listener.onBack(object);
					} else {
						listener.onFaild();
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				if (listener != null) {
					listener.onFaild();
				}
			}
		};
		ProgressDialog mProgressDialog = DialogAnotherUtil.getCustomerProgressDialog(
				context, "正在上传文件");
		// The session ID is sent twice: as a JSESSIONID cookie here and as the sessionId form
		// field.
		cb.header("cookie", "JSESSIONID=" + AppUtility.getInstance().getSessionId());
		new AQuery(context).progress(mProgressDialog).ajax(uploadurl, entity, String.class, cb);
	}
	
	/**
	 * Builds the same base64 form field as createHttpEntiry, without sessionId, and returns the
	 * entity itself.
	 */
	private static HttpEntity getHttpEntity(String baseimg,String imgTypeId) throws UnsupportedEncodingException{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(imgTypeId,"base64,"+baseimg));
		return new UrlEncodedFormEntity(params,"UTF-8");
	}
	
	private static Map<String, Object>  createHttpEntiry(String baseimg,String imgTypeId) throws UnsupportedEncodingException{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(imgTypeId,"base64,"+baseimg));
		params.add(new BasicNameValuePair("sessionId", AppUtility.getInstance().getSessionId()));
		HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// AQuery takes a %entity entry as the whole request body, so the map holds nothing else.
		paramsMap.put("%entity", entity);
		return paramsMap;
	} 
	
}
