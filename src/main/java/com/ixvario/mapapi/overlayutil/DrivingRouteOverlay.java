package com.ixvario.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/** Draws a driving route line (see {@link RouteOverlay}). */
public class DrivingRouteOverlay extends RouteOverlay<DrivingRouteLine> {

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		// ARGB line colour. The leading FF makes it fully opaque.
		super(baiduMap, 0xFF3A7CEC);
	}
}
