// Stand-in for the Baidu search SDK's DrivingRouteResult. Not found: error RESULT_NOT_FOUND, null lines.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {
	private final List<DrivingRouteLine> mLines;

	DrivingRouteResult(List<DrivingRouteLine> lines) {
		super(lines == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR);
		mLines = lines;
	}

	public List<DrivingRouteLine> getRouteLines() {
		return mLines;
	}
}
