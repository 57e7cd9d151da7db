// Stand-in for the Baidu search SDK's TransitRouteResult. The stand-in plans no transit routes,
// so none is ever delivered.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
	private TransitRouteResult() {
		super(ERRORNO.RESULT_NOT_FOUND);
	}
}
