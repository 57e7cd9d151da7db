// Stand-in for the Baidu search SDK's RouteLine: a route from a start to an end node made of
// steps.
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
}
