/*
 * Opens the one-key share dialog from a parameter map: each method reads title, image, text, link
 * and the product and user IDs, initialises ShareSDK, configures a OnekeyShare in dialog mode with
 * the app icon and name, and attaches a OneKeyShareCallback built from the user and product IDs.
 * showShareByCF0056 matches showShare except that it neither reads localImage nor sets a local
 * image path.
 */
package com.ai.yunxiao.util;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OneKeyShareCallback;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valvalio.QHwoyx.R;

import java.util.HashMap;

public class ShareUtil {
	/**
	 * 一键分享
	 *  paramsMap.put("name", "详情页面标题");
	        paramsMap.put("img", "详情页面展示的分享图片URL");
	        paramsMap.put("desc", "分享文字");
	        paramsMap.put("shareurl", "分享链接地址");
	        paramsMap.put("wyxProductId", "销售品ID");
			paramsMap.put("localImage", "本地图片路径");
	        paramsMap.put("userid", "用户ID");
	 * @param context 应用程序上下文环境
	 */
	public static void showShare(Context context, HashMap<String, String> paramsMap) {	
		String imageurl = paramsMap.get("img");
		String localImage = paramsMap.get("localImage");
	    String title = paramsMap.get("name");
	    String content = paramsMap.get("desc");
	    String url = paramsMap.get("shareurl");
	    String productId = paramsMap.get("wyxProductId");
	    String userId = paramsMap.get("userid");
		// A missing link becomes empty so the text built below ends without "null"; a missing desc
		// still prints as "null" before the link.
		if(url == null)
			url = "";
		// ShareSDK is initialised on every call, before the share object is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setDialogMode();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.wyx_icon, context.getResources().getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(content + url);
		oks.setComment(content + url);
		oks.setVenueName("沃云销");
		// 微信朋友圈需要单独传递这个参数，否则朋友圈不支持
		oks.setUrl(url);
		// url则表示缩略图，所有平台都需要这个字段，而且容量不可以超过32kb,否则会导致分享无效
		oks.setImageUrl(imageurl);
		oks.setImagePath(localImage);
		oks.setComment("分享应用");
		oks.setSite(context.getResources().getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.setUrl(url);
		// Either ID may be null when the map lacks userid or wyxProductId; the app-share path in
		// PromotionParseUtil sets the product ID to APP.
		OneKeyShareCallback callback = new OneKeyShareCallback(userId,productId);  
		oks.setCallback(callback);
		oks.setSilent(false);
		oks.show(context);
	}

	/**
	 * 一键分享
	 *
	 * @param context 应用程序上下文环境
	 */
	public static void showShareByCF0056(Context context, HashMap<String, String> paramsMap) {
		String imageurl = paramsMap.get("img");
		String title = paramsMap.get("name");
		String content = paramsMap.get("desc");
		String url = paramsMap.get("shareurl");
		String productId = paramsMap.get("wyxProductId");
		String userId = paramsMap.get("userid");
		if(url == null)
			url = "";
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setDialogMode();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.wyx_icon, context.getResources().getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(content + url);
		oks.setComment(content + url);
		oks.setVenueName("沃云销");
		// 微信朋友圈需要单独传递这个参数，否则朋友圈不支持
		oks.setUrl(url);
		// url则表示缩略图，所有平台都需要这个字段，而且容量不可以超过32kb,否则会导致分享无效
		oks.setImageUrl(imageurl);
		oks.setComment("分享应用");
		oks.setSite(context.getResources().getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.setUrl(url);
		OneKeyShareCallback callback = new OneKeyShareCallback(userId,productId);
		oks.setCallback(callback);
		oks.setSilent(false);
		oks.show(context);
	}
}
