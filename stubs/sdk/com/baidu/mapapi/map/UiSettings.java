// Stand-in for the Baidu map SDK's UiSettings. The stand-in map pans by drag when scroll gestures
// are on; it has no zoom, rotate or overlook gestures and no compass, so those switches are kept only.
package com.baidu.mapapi.map;

public final class UiSettings {
	boolean scrollGesturesEnabled = true;

	UiSettings() {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
