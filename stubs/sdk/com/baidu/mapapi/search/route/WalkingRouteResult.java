// Stand-in for the Baidu search SDK's WalkingRouteResult. Not found: error RESULT_NOT_FOUND, null lines.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {
	private final List<WalkingRouteLine> mLines;

	WalkingRouteResult(List<WalkingRouteLine> lines) {
		super(lines == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR);
		mLines = lines;
	}

	public List<WalkingRouteLine> getRouteLines() {
		return mLines;
	}
}
