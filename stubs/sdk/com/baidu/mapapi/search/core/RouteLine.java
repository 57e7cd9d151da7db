// Stand-in for the Baidu search SDK's RouteLine: a route from a start to an end node made of
// steps; distance (metres) and duration (seconds) are the sums over the steps.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {
	private final RouteNode mStarting;
	private final RouteNode mTerminal;
	private final List<T> mSteps;

	protected RouteLine(RouteNode starting, RouteNode terminal, List<T> steps) {
		mStarting = starting;
		mTerminal = terminal;
		mSteps = steps;
	}

	public RouteNode getStarting() {
		return mStarting;
	}

	public RouteNode getTerminal() {
		return mTerminal;
	}

	public List<T> getAllStep() {
		return mSteps;
	}

	public int getDistance() {
		int distance = 0;
		for (T step : mSteps) {
			distance += step.getDistance();
		}
		return distance;
	}

	public int getDuration() {
		int duration = 0;
		for (T step : mSteps) {
			duration += step.getDuration();
		}
		return duration;
	}
}
