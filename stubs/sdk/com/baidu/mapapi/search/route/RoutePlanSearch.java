// Stand-in for the Baidu search SDK's RoutePlanSearch. A route goes first east/west along the
// start's latitude, then north/south to the end (one step per leg of non-zero length, by
// DistanceUtil). Answers come on the main looper; a request without a start or end answers
// RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener mListener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		List<DrivingRouteLine> lines = null;
		List<RouteStep> steps = plan(option.from, option.to);
		if (steps != null) {
			lines = Collections.singletonList(new DrivingRouteLine(
					RouteNode.location(option.from.location), RouteNode.location(option.to.location), steps));
		}
		final DrivingRouteResult result = new DrivingRouteResult(lines);
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(result);
				}
			}
		});
		// Always true here, whereas in the SDK the return value tells whether the request could be
		// sent.
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		List<WalkingRouteLine> lines = null;
		List<RouteStep> steps = plan(option.from, option.to);
		if (steps != null) {
			lines = Collections.singletonList(new WalkingRouteLine(
					RouteNode.location(option.from.location), RouteNode.location(option.to.location), steps));
		}
		final WalkingRouteResult result = new WalkingRouteResult(lines);
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	public boolean bikingSearch(BikingRoutePlanOption option) {
		List<BikingRouteLine> lines = null;
		List<RouteStep> steps = plan(option.from, option.to);
		if (steps != null) {
			lines = Collections.singletonList(new BikingRouteLine(
					RouteNode.location(option.from.location), RouteNode.location(option.to.location), steps));
		}
		final BikingRouteResult result = new BikingRouteResult(lines);
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetBikingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}

	private static List<RouteStep> plan(PlanNode from, PlanNode to) {
		if (from == null || to == null || from.location == null || to.location == null) {
			return null;
		}
		LatLng start = from.location;
		LatLng end = to.location;
		LatLng corner = new LatLng(start.latitude, end.longitude);
		List<RouteStep> steps = new ArrayList<RouteStep>();
		addStep(steps, start, corner);
		addStep(steps, corner, end);
		// When both legs round to zero metres, one two-point step from start to end is kept, so a
		// found line always has a step.
		if (steps.isEmpty()) {
			steps.add(new RouteStep(Arrays.asList(start, end)));
		}
		return steps;
	}

	private static void addStep(List<RouteStep> steps, LatLng a, LatLng b) {
		if (Math.round(DistanceUtil.getDistance(a, b)) == 0) {
			return;
		}
		steps.add(new RouteStep(Arrays.asList(a, b)));
	}
}
