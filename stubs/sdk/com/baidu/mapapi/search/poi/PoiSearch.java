// Stand-in for the Baidu search SDK's PoiSearch: keyword search in a city over the stand-in place
// list; the answer comes on the main looper. A missing city or keyword throws IllegalArgumentException.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener mListener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (option == null || option.city == null || option.keyword == null) {
			throw new IllegalArgumentException("option, city or keyword can not be null");
		}
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		for (Places.Place place : Places.search(option.city, option.keyword, option.pageCapacity)) {
			pois.add(place.toPoiInfo());
		}
		final PoiResult result = new PoiResult(pois.isEmpty() ? null : pois);
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
