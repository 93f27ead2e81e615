/*
 * Reacts to connectivity broadcasts: when the active network is connected it zeroes the manager's
 * refresh and probe timestamps, making both due. It then notifies the shared lock so
 * BackgroundMonitor stops waiting and refetches and reprobes at once. Disconnect events change
 * nothing, because the monitor finds the network down on its own.
 */
package app.env;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkReceiver extends BroadcastReceiver {
	NetworkReceiver(ReaderManager manager) {
		super();
		this.manager = manager;
	}

	public final void onReceive(Context context, Intent intent) {
		try {

			boolean net = false;
			if (context != null) {
				ConnectivityManager cmg = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cmg.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					net = info.isConnected();
				}
			}
			if (net) {
				this.manager.lastRefreshTime = 0L;
				this.manager.lastProbeTime = 0L;

				synchronized (this.manager.lock) {
					this.manager.lock.notify();
				}
			}
		} catch (Exception e) {
			Logger.logError(ReaderManager.TAG, "检查失败", e);
		}
	}

	private ReaderManager manager;
}
