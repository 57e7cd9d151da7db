// Stand-in for the Baidu search SDK's GeoCodeResult. Not found: error RESULT_NOT_FOUND, null location.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private final LatLng mLocation;

	GeoCodeResult(LatLng location) {
		super(location == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR);
		mLocation = location;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
