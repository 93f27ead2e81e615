/*
 * Stand-in for the JPush push service SDK (cn.jpush.android.api), which no registry serves. A push
 * service is not rebuilt: this keeps and logs what the app asks for (the alias and tags a user is
 * reached under) so the code runs and a run can read it back; nothing is pushed.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
	private static String sAlias;
	private static Set<String> sTags;

	/** Registers the alias and tags; the callback, when given, is told the result (0 = done). */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		sAlias = alias;
		sTags = tags;
		Log.i("JPush", "alias=" + alias + " tags=" + tags);
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	/** The alias last asked for, or null. */
	public static String getAlias() {
		return sAlias;
	}

	/** The tags last asked for, or null. */
	public static Set<String> getTags() {
		return sTags;
	}
}
