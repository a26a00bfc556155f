// Stand-in for the Baidu search SDK's RoutePlanSearch, written for this project from its callers: with no road data, a walking route goes straight from start to end.
// The answer reaches the listener on the main thread, as the SDK's does.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {

	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		int metres = (int) Math.round(DistanceUtil.getDistance(option.from.location, option.to.location));
		final WalkingRouteResult result = new WalkingRouteResult(Collections.singletonList(
				new WalkingRouteLine(option.from.location, option.to.location, metres)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}
}
