// Stand-in for the Baidu search SDK's WalkingRouteLine, written for this project from its callers.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class WalkingRouteLine extends RouteLine {

	WalkingRouteLine(LatLng starting, LatLng terminal, int distance) {
		super(starting, terminal, distance);
	}
}
