// Stand-in for the Baidu search SDK's RouteStep: one leg of a route line (metres, seconds).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {
	private final int mDistance;
	private final int mDuration;
	private final String mInstructions;
	private final List<LatLng> mWayPoints;

	public RouteStep(int distance, int duration, String instructions, List<LatLng> wayPoints) {
		mDistance = distance;
		mDuration = duration;
		mInstructions = instructions;
		mWayPoints = wayPoints;
	}

	public int getDistance() {
		return mDistance;
	}

	public int getDuration() {
		return mDuration;
	}

	public String getInstructions() {
		return mInstructions;
	}

	public List<LatLng> getWayPoints() {
		return mWayPoints;
	}
}
