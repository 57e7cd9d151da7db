// Stand-in for the Baidu map SDK's RouteParaOption: start, end and city of a route handed to the
// Baidu Map app.
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {
	LatLng startPoint;
	LatLng endPoint;
	String cityName;

	public RouteParaOption startPoint(LatLng point) {
		startPoint = point;
		return this;
	}

	public RouteParaOption endPoint(LatLng point) {
		endPoint = point;
		return this;
	}

	public RouteParaOption cityName(String name) {
		cityName = name;
		return this;
	}
}
