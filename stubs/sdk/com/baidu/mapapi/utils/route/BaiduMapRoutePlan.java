// Stand-in for the Baidu map SDK's BaiduMapRoutePlan, which hands a route to the Baidu Map app.
// There is no such app here, so every call reports it as not installed.
package com.baidu.mapapi.utils.route;

import android.content.Context;

import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;

public class BaiduMapRoutePlan {
	public static void openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
		throw notInstalled();
	}

	public static void openBaiduMapTransitRoute(RouteParaOption option, Context context) {
		throw notInstalled();
	}

	public static void openBaiduMapWalkingRoute(RouteParaOption option, Context context) {
		throw notInstalled();
	}

	private static BaiduMapAppNotSupportNaviException notInstalled() {
		return new BaiduMapAppNotSupportNaviException("BaiduMap app is not installed");
	}
}
