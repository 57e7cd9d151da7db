package com.ixvario.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

/**
 * Draws one route line in its colour, plus start and end markers with the icons that subclasses
 * return from getStartMarker() / getTerminalMarker() (none when they return null).
 */
public abstract class RouteOverlay<L extends RouteLine<? extends RouteStep>> extends OverlayManager {
	private final int mColor;
	private L mRouteLine;

	/**
	 * Package-private: only the overlays in this package choose a colour.
	 */
	RouteOverlay(BaiduMap baiduMap, int color) {
		super(baiduMap);
		mColor = color;
	}

	/**
	 * Only stores the route. Call addToMap afterwards to redraw.
	 */
	public void setData(L line) {
		mRouteLine = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return routeOptions(mRouteLine, getStartMarker(), getTerminalMarker(), mColor);
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the click unhandled here.
		return false;
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		return false;
	}
}
