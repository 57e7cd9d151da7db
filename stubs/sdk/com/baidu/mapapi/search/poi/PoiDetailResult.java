// Stand-in for the Baidu search SDK's PoiDetailResult. The stand-in offers no detail search, so
// none is ever delivered.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	private PoiDetailResult() {
		super(ERRORNO.RESULT_NOT_FOUND);
	}
}
