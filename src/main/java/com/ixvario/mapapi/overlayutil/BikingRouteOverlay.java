package com.ixvario.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.route.BikingRouteLine;

import java.util.List;

/**
 * Draws a biking route line: the line itself, plus start and end markers with the icons that
 * subclasses return from getStartMarker() / getTerminalMarker() (none when they return null).
 */
public class BikingRouteOverlay extends OverlayManager {
	private BikingRouteLine mRouteLine;

	public BikingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(BikingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return routeOptions(mRouteLine, getStartMarker(), getTerminalMarker(), 0xFFF08C2E);
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		return false;
	}
}
