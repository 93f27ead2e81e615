/*
 * Stand-in for ShareSDK's one-key share panel (see cn.sharesdk.framework.ShareSDK). It keeps the
 * fields it is given; show() shares nowhere: it logs and toasts what would be shared (title, text,
 * link) and keeps it as the last share, for a run to read back.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

public class OnekeyShare {
	private static Map<String, Object> sLastShown;
	private final Map<String, Object> mFields = new LinkedHashMap<String, Object>();

	private OnekeyShare put(String key, Object value) {
		mFields.put(key, value);
		return this;
	}

	public void setDialogMode() {
		put("dialogMode", true);
	}

	public void disableSSOWhenAuthorize() {
		put("sso", false);
	}

	public void setNotification(int icon, String title) {
		put("notificationIcon", icon).put("notificationTitle", title);
	}

	public void setTitle(String title) {
		put("title", title);
	}

	public void setTitleUrl(String url) {
		put("titleUrl", url);
	}

	public void setText(String text) {
		put("text", text);
	}

	public void setComment(String comment) {
		put("comment", comment);
	}

	public void setVenueName(String name) {
		put("venueName", name);
	}

	public void setUrl(String url) {
		put("url", url);
	}

	public void setImageUrl(String url) {
		put("imageUrl", url);
	}

	public void setImagePath(String path) {
		put("imagePath", path);
	}

	public void setSite(String site) {
		put("site", site);
	}

	public void setSiteUrl(String url) {
		put("siteUrl", url);
	}

	public void setCallback(OneKeyShareCallback callback) {
		put("callback", callback);
	}

	public void setSilent(boolean silent) {
		put("silent", silent);
	}

	public void show(Context context) {
		sLastShown = new LinkedHashMap<String, Object>(mFields);
		Log.i("OnekeyShare", String.valueOf(sLastShown));
		Toast.makeText(context, "分享：" + mFields.get("title") + "\n" + mFields.get("text"), Toast.LENGTH_SHORT).show();
	}

	/** The fields of the last share shown, or null. */
	public static Map<String, Object> getLastShown() {
		return sLastShown;
	}
}
