// Stand-in for the Baidu search SDK's GeoCoder: geocoding and reverse geocoding over the stand-in
// place list; answers come on the main looper.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Places;

public class GeoCoder {
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		Places.Place place = Places.geocode(option.city, option.address);
		final GeoCodeResult result = new GeoCodeResult(place == null ? null : place.location);
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetGeoCodeResult(result);
				}
			}
		});
		// Always true here, whereas in the SDK the return value tells whether the request could be
		// sent.
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		Places.Place place = option.location == null ? null : Places.nearest(option.location);
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(place == null ? null : place.fullAddress());
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
