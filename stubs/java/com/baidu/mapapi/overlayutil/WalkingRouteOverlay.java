// Stand-in for the Baidu overlayutil WalkingRouteOverlay (sample code shipped with the map SDK), written for this project from its callers:
// a walking route drawn as a start marker, an end marker and the line between them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WalkingRouteOverlay extends OverlayManager {

	private WalkingRouteLine route;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine line) {
		route = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (route != null) {
			options.add(new MarkerOptions().position(route.getStarting()));
			options.add(new MarkerOptions().position(route.getTerminal()));
			options.add(new PolylineOptions().points(Arrays.asList(route.getStarting(), route.getTerminal())));
		}
		return options;
	}
}
