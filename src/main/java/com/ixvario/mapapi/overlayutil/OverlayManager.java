/*
 * Keeps the overlays it added to a BaiduMap, so they can be removed or framed as one group.
 * addToMap asks the subclass for OverlayOptions, removes this manager's earlier overlays and adds
 * the new ones. zoomToSpan builds bounds from the markers and polylines it holds, so it has an
 * effect only after addToMap. routeOptions turns a route line into such options for the route
 * subclasses.
 */
package com.ixvario.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of overlays put on a BaiduMap together: subclasses say what to draw in
 * getOverlayOptions(), addToMap() draws it (replacing what this manager drew before),
 * removeFromMap() takes it away and zoomToSpan() fits the map to it.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {
	protected BaiduMap mBaiduMap;
	/**
	 * Only the overlays added here; other overlays on the same map are never touched by
	 * removeFromMap.
	 */
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		if (mBaiduMap == null) {
			return;
		}
		// Clearing first stops repeated addToMap calls from stacking duplicate lines and markers.
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options != null) {
			for (OverlayOptions option : options) {
				mOverlays.add(mBaiduMap.addOverlay(option));
			}
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : mOverlays) {
			overlay.remove();
		}
		mOverlays.clear();
	}

	public void zoomToSpan() {
		if (mBaiduMap == null) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// When no marker or polyline point is found, the map status is left as it is.
		boolean empty = true;
		for (Overlay overlay : mOverlays) {
			if (overlay instanceof Marker) {
				builder.include(((Marker) overlay).getPosition());
				empty = false;
			} else if (overlay instanceof Polyline) {
				for (LatLng point : ((Polyline) overlay).getPoints()) {
					builder.include(point);
					empty = false;
				}
			}
		}
		if (!empty) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		}
	}

	/** A route drawn as one line through all step points, with start and end markers when icons are given. */
	protected static List<OverlayOptions> routeOptions(RouteLine<? extends RouteStep> line,
			BitmapDescriptor startIcon, BitmapDescriptor endIcon, int color) {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (line == null) {
			return options;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		for (RouteStep step : line.getAllStep()) {
			for (LatLng point : step.getWayPoints()) {
				// Consecutive equal points are dropped, so steps [A,B] and [B,C] give the line
				// A,B,C.
				if (points.isEmpty() || !samePoint(points.get(points.size() - 1), point)) {
					points.add(point);
				}
			}
		}
		// A polyline needs two points; a route with only one distinct point draws just its
		// markers.
		if (points.size() >= 2) {
			options.add(new PolylineOptions().points(points).color(color).width(10).zIndex(5));
		}
		if (startIcon != null && line.getStarting() != null) {
			options.add(new MarkerOptions().position(line.getStarting().getLocation()).icon(startIcon).zIndex(10));
		}
		if (endIcon != null && line.getTerminal() != null) {
			options.add(new MarkerOptions().position(line.getTerminal().getLocation()).icon(endIcon).zIndex(10));
		}
		return options;
	}

	private static boolean samePoint(LatLng a, LatLng b) {
		// Exact double comparison, so points that differ by any amount are both kept.
		return a.latitude == b.latitude && a.longitude == b.longitude;
	}
}
