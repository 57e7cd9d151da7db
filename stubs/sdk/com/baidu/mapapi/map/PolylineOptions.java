// Stand-in for the Baidu map SDK's PolylineOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private List<LatLng> mPoints;
	private int mColor = 0xFF000000;
	private int mWidth = 5;
	private int mZIndex;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (mPoints == null || mPoints.size() < 2) {
			throw new IllegalStateException("when you add a polyline, you must set at least 2 points");
		}
		Polyline polyline = new Polyline();
		polyline.points = new ArrayList<LatLng>(mPoints);
		polyline.color = mColor;
		polyline.width = mWidth;
		polyline.zIndex = mZIndex;
		return polyline;
	}
}
