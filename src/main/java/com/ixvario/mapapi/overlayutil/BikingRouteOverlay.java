package com.ixvario.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.BikingRouteLine;

/** Draws a biking route line (see {@link RouteOverlay}). */
public class BikingRouteOverlay extends RouteOverlay<BikingRouteLine> {

	public BikingRouteOverlay(BaiduMap baiduMap) {
		// ARGB line colour. The leading FF makes it fully opaque.
		super(baiduMap, 0xFFF08C2E);
	}
}
