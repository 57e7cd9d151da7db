// Stand-in for the Baidu search SDK's BikingRouteResult. Not found: error RESULT_NOT_FOUND, null lines.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class BikingRouteResult extends SearchResult {
	private final List<BikingRouteLine> mLines;

	BikingRouteResult(List<BikingRouteLine> lines) {
		super(lines == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR);
		mLines = lines;
	}

	public List<BikingRouteLine> getRouteLines() {
		return mLines;
	}
}
