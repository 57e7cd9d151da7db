// Stand-in for the Baidu search SDK's RoutePlanSearch. A route goes first east/west along the
// start's latitude, then north/south to the end (one step per leg); distances come from
// DistanceUtil and durations from a fixed speed per mode. Answers come on the main looper; a
// request without a start or end answers RESULT_NOT_FOUND.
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
import java.util.Locale;

public class RoutePlanSearch {
	private static final double DRIVING_SPEED = 30 / 3.6;
	private static final double WALKING_SPEED = 4.5 / 3.6;
	private static final double BIKING_SPEED = 12 / 3.6;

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
		List<RouteStep> steps = plan(option.from, option.to, DRIVING_SPEED, "行驶");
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
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		List<WalkingRouteLine> lines = null;
		List<RouteStep> steps = plan(option.from, option.to, WALKING_SPEED, "步行");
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
		List<RouteStep> steps = plan(option.from, option.to, BIKING_SPEED, "骑行");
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

	private static List<RouteStep> plan(PlanNode from, PlanNode to, double speed, String verb) {
		if (from == null || to == null || from.location == null || to.location == null) {
			return null;
		}
		LatLng start = from.location;
		LatLng end = to.location;
		LatLng corner = new LatLng(start.latitude, end.longitude);
		List<RouteStep> steps = new ArrayList<RouteStep>();
		addStep(steps, start, corner, end.longitude >= start.longitude ? "向东" : "向西", speed, verb);
		addStep(steps, corner, end, end.latitude >= start.latitude ? "向北" : "向南", speed, verb);
		if (steps.isEmpty()) {
			steps.add(new RouteStep(0, 0, "到达终点", Arrays.asList(start, end)));
		}
		return steps;
	}

	private static void addStep(List<RouteStep> steps, LatLng a, LatLng b, String direction, double speed, String verb) {
		int distance = (int) Math.round(DistanceUtil.getDistance(a, b));
		if (distance == 0) {
			return;
		}
		String length = distance >= 1000 ? String.format(Locale.US, "%.1f公里", distance / 1000.0) : distance + "米";
		steps.add(new RouteStep(distance, (int) Math.round(distance / speed), direction + verb + length,
				Arrays.asList(a, b)));
	}
}
