// Stand-in for the Baidu search SDK's RouteStep: one leg of a route line.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {
	private final List<LatLng> mWayPoints;

	public RouteStep(List<LatLng> wayPoints) {
		mWayPoints = wayPoints;
	}

	public List<LatLng> getWayPoints() {
		return mWayPoints;
	}
}
