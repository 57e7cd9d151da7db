// Stand-in for the Baidu location SDK's LocationClient. It reports a configured position: the
// system property stub.location ("lat,lng[,city]") if set, else Shenzhen Futian, or what a test
// sets with setStubLocation (setStubLocType makes the fixes fail). City (if not given), district,
// street and address come from the nearest place of the stand-in place list. Fixes are delivered
// on the main looper: one on start(), then one every scan span while started (span >= 1000 ms).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
	private static double sLatitude = 22.5431;
	private static double sLongitude = 114.0579;
	private static String sCity = "深圳市";
	private static String sAddress;
	private static int sLocType = BDLocation.TypeNetWorkLocation;

	static {
		String property = System.getProperty("stub.location");
		if (property != null) {
			String[] parts = property.split(",");
			try {
				double latitude = Double.parseDouble(parts[0].trim());
				double longitude = Double.parseDouble(parts[1].trim());
				setStubLocation(latitude, longitude, parts.length > 2 ? parts[2].trim() : null, null);
			} catch (RuntimeException e) {
				System.err.println("stub.location ignored, expected lat,lng[,city]: " + property);
			}
		}
	}

	/** Sets the position every client reports from now on; city and address may be null. */
	public static synchronized void setStubLocation(double latitude, double longitude, String city, String address) {
		sLatitude = latitude;
		sLongitude = longitude;
		sCity = city;
		sAddress = address;
	}

	/** Sets the result type every client reports from now on, such as TypeServerError for a failed fix. */
	public static synchronized void setStubLocType(int locType) {
		sLocType = locType;
	}

	/** A fix takes about a second to come, as on a device. */
	private static final long FIX_DELAY = 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mDelivery = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
			if (mStarted && mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mHandler.postDelayed(mDelivery, FIX_DELAY);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mDelivery);
	}

	public boolean isStarted() {
		return mStarted;
	}

	private static synchronized BDLocation currentLocation() {
		BDLocation location = new BDLocation();
		location.locType = sLocType;
		location.latitude = sLatitude;
		location.longitude = sLongitude;
		location.country = "中国";
		Places.Place near = Places.nearest(new LatLng(sLatitude, sLongitude));
		location.city = sCity != null ? sCity : near != null ? near.city : "";
		String province = "";
		if (near != null && Places.sameCity(near.city, location.city)) {
			province = near.province.equals(near.city) ? "" : near.province;
			location.district = near.district;
			location.street = near.street;
			location.streetNumber = near.number;
			location.locationDescribe = "在" + near.name + "附近";
		} else {
			location.district = "";
			location.street = "";
			location.streetNumber = "";
			location.locationDescribe = "";
		}
		location.addrStr = sAddress != null ? sAddress : location.country + province + location.city
				+ location.district + location.street + location.streetNumber;
		return location;
	}
}
