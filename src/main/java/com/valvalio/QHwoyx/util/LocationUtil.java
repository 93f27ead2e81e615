/*
 * Wraps one shared LocationClient in static state and caches the latest city, address and
 * coordinates for the getters. startLocationService creates the client on first use, restarts it
 * with one registered listener and replays the last known fix at once; later fixes arrive through
 * onReceiveLocation. The first fresh fix that has a city stops the client. Getters return null or
 * 0.0 until a fix arrives.
 */
package com.valvalio.QHwoyx.util;

import com.valvalio.QHwoyx.MyApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {
	private static String currentLocationaddr;
	private static String currentCityName;
	private static LocationClientOption option;
	private static BDLocationListener mListener;
	private static LocationClient mLocationClient;
	private static double currentLocationLatitude;
	private static double currentLocationLongitude;
	private static LocationListener mLocationListener;

	public interface LocationListener {
		abstract void getLocation(BDLocation location, boolean fromDB);
	}

	public static void startLocationService() {
		startLocationService(null);
	}

	public static void startLocationService(final LocationListener listener) {
		LogUtil.e("=============== start location service ==============");
		// The newest listener replaces any earlier one, and the client callback reads this field,
		// so only the latest caller hears later fixes.
		mLocationListener = listener;
		if (mLocationClient == null) {
			mListener = new BDLocationListener() {
				
				@Override
				public void onReceiveLocation(BDLocation location) {
					getLoaction(location, false, mLocationListener);
				}
			};
			mLocationClient = new LocationClient(MyApplication.getContext());
			option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
			// bd09ll asks for Baidu latitude and longitude; the 60000 ms span asks for a fix every
			// minute.
			option.setCoorType("bd09ll");
			option.setScanSpan(60000);
			option.setIsNeedAddress(true);
			mLocationClient.setLocOption(option);
		}

		// Stopping and unregistering first keeps the listener registered only once across repeated
		// starts.
		if (mLocationClient.isStarted()) {
			mLocationClient.unRegisterLocationListener(mListener);
			mLocationClient.stop();
		}
		mLocationClient.registerLocationListener(mListener);

		mLocationClient.start();
		// The cached fix goes only to the passed listener, with fromDB true, and does not stop the
		// client.
		if(mLocationClient.getLastKnownLocation() != null){
			getLoaction(mLocationClient.getLastKnownLocation(), true, listener);
		}
	}

	private static void getLoaction(BDLocation location, boolean fromHistory, LocationListener listener) {
		LogUtil.e("=============== get addr ==" + location.getAddrStr() + "==============");
		LogUtil.e("=============== get cityName ==" + location.getCity() + "==============");

		if (location.getCity() != null) {
			currentCityName = location.getCity();
			if(fromHistory){
			}else{
				stopService();
			}
		}
		// A null city or address keeps the earlier cached value, but coordinates are always
		// overwritten.
		if (location.getAddrStr() != null) {
			currentLocationaddr = location.getAddrStr();
		}
		currentLocationLatitude = location.getLatitude();
		currentLocationLongitude = location.getLongitude();
		if(listener != null){
			listener.getLocation(location, fromHistory);
		}
	}

	public static void stopService() {
		LogUtil.e("=============== stop location service ==============");
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.unRegisterLocationListener(mListener);
			mLocationClient.stop();
		}
	}

	public static String getCurrentLocationaddr() {
		return currentLocationaddr;
	}

	public static String getCurrentCityName() {
		return currentCityName;
	}

	public static double getCurrentLocationLatitude() {
		return currentLocationLatitude;
	}

	public static double getCurrentLocationLongitude() {
		return currentLocationLongitude;
	}

}
