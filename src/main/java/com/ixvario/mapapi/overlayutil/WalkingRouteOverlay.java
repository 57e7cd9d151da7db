package com.ixvario.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/** Draws a walking route line (see {@link RouteOverlay}). */
public class WalkingRouteOverlay extends RouteOverlay<WalkingRouteLine> {

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		// ARGB line colour. The leading FF makes it fully opaque.
		super(baiduMap, 0xFF35B558);
	}
}
