/*
 * Answers every USB detach broadcast, for any device, by unregistering the reader, which closes
 * its connection and stops its threads.
 */
package kaer.otg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kaer.utils.LogUtils;

/**
 * 拔出广播
 *
 */
class UsbDetachReceiver extends BroadcastReceiver {
	private final KTotgCardReader reader;
	UsbDetachReceiver(KTotgCardReader reader) {
		this.reader = reader;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.i("onReceive detached");
		reader.unregisterOtgCard();
	}

}
