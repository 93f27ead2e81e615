/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not served by a registry.
 * It has no positioning of its own: it reports the location that the setting (default shared
 * preference "location", as "latitude,longitude,city,address") gives, on the main thread, once
 * start() is called. Without the setting it reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String PREF_LOCATION = "location";

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private BDLocation lastKnown;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	/**
	 * The option is only stored: unlike the Baidu SDK, a scan span of 1000 ms or more does not
	 * make this stub report again.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public BDLocation getLastKnownLocation() {
		return lastKnown;
	}

	public void start() {
		started = true;
		String setting = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LOCATION, null);
		if (setting == null) {
			return;
		}
		String[] parts = setting.split(",", 4);
		final BDLocation location = new BDLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
				parts.length > 2 ? parts[2] : null, parts.length > 3 ? parts[3] : null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				lastKnown = location;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
