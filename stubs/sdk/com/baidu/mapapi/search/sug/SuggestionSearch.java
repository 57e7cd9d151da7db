// Stand-in for the Baidu search SDK's SuggestionSearch: keyword completion in a city over the
// stand-in place list; the answer comes on the main looper.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
	private static final int LIMIT = 10;

	private OnGetSuggestionResultListener mListener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (Places.Place place : Places.search(option.city, option.keyword, LIMIT)) {
			PoiInfo poi = place.toPoiInfo();
			SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
			info.key = poi.name;
			info.city = poi.city;
			info.district = place.district;
			info.uid = poi.uid;
			info.pt = poi.location;
			suggestions.add(info);
		}
		final SuggestionResult result = new SuggestionResult(suggestions.isEmpty() ? null : suggestions);
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetSuggestionResult(result);
				}
			}
		});
		// Always true here, unlike the SDK, whose return tells whether the request was sent.
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
