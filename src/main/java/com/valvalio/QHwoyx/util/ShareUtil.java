/*
 * Opens the ShareSDK one-key share panel for a link, initialising the SDK on every call. showShare
 * uses the app name as its title and loads the image from the given URL. showShareInUrl uses the
 * text as its title and notification, and takes its image from shareIcon.png in the app's files
 * directory. A null URL becomes "" so that "null" is not appended to the text.
 */
package com.valvalio.QHwoyx.util;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valvalio.QHwoyx.R;

public class ShareUtil {

	private static String SHARE_ICON_NAME = "shareIcon.png";

	public static void showShare(Context context, String imageurl, String text, String url) {
		if (url == null) {
			url = "";
		}
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.wyx_icon, context.getResources().getString(R.string.app_name));
		oks.setTitle(context.getResources().getString(R.string.share));
		oks.setTitleUrl(url);
		oks.setText(text + url);
		oks.setVenueName("沃云销");
		LogUtil.e("imageurl = " + imageurl);
		oks.setImageUrl(imageurl);
		oks.setSite(context.getResources().getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.setUrl(url);
		oks.show(context);
	}

	public static void showShareInUrl(Context context, String imageurl, String text, String url) {
		if (url == null) {
			url = "";
		}
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.wyx_icon, text);
		oks.setTitle(text);
		oks.setTitleUrl(url);
		oks.setText(text + url);
		oks.setVenueName("沃云销");
		LogUtil.e("imageurl = " + imageurl);
		// The image argument is only logged here; the file must already exist in the files
		// directory.
		oks.setImagePath(context.getFilesDir().getPath() + "/" + SHARE_ICON_NAME);
		oks.setSite(context.getResources().getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.setUrl(url);
		oks.show(context);
	}
}
