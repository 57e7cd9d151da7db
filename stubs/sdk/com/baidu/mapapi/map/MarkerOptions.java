// Stand-in for the Baidu map SDK's MarkerOptions. The stand-in map neither animates nor drags
// markers, so draggable and animateType are accepted and have no effect.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private int mZIndex;

	public enum MarkerAnimateType {
		none, drop
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions animateType(MarkerAnimateType type) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		// Unlike the real SDK, a null icon passes here and draws a dot.
		if (mPosition == null) {
			throw new IllegalStateException("when you add a marker, you must set the position");
		}
		Marker marker = new Marker();
		marker.position = mPosition;
		marker.icon = mIcon;
		marker.zIndex = mZIndex;
		return marker;
	}
}
