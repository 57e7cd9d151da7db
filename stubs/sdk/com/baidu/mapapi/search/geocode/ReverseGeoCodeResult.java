// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address of the nearest stand-in
// place. Not found (no place near): error RESULT_NOT_FOUND, null address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private final String mAddress;

	ReverseGeoCodeResult(String address) {
		super(address == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR);
		mAddress = address;
	}

	public String getAddress() {
		return mAddress;
	}
}
