/*
 * Opens HelpActivity with the Bluetooth help id under "HELPID"; no new-task flag is set, so
 * context should be an Activity.
 */
package com.valvalio.QHwoyx.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valvalio.QHwoyx.HelpActivity;

public class HelpCenterUtil {

	public static void openHelp(Context context){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("HELPID", Constants.HELP_BLUETOOTH);
		intent.putExtras(bundle);
		intent.setClass(context, HelpActivity.class);
		context.startActivity(intent);
	}
}
