// Stand-in for the Baidu search SDK's RouteNode: a start or end point of a route line.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
	private final LatLng mLocation;

	private RouteNode(LatLng location) {
		mLocation = location;
	}

	public static RouteNode location(LatLng location) {
		return new RouteNode(location);
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
