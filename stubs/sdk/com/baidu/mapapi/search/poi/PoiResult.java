// Stand-in for the Baidu search SDK's PoiResult. A search that finds nothing has error
// RESULT_NOT_FOUND and a null list.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
	private final List<PoiInfo> mPois;

	PoiResult(List<PoiInfo> pois) {
		super(pois == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR);
		mPois = pois;
	}

	public List<PoiInfo> getAllPoi() {
		return mPois;
	}

	/** The stand-in answers with places only, never with a bare address. */
	public boolean isHasAddrInfo() {
		return false;
	}
}
