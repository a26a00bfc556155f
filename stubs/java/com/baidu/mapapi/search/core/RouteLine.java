// Stand-in for the Baidu search SDK's RouteLine, written for this project from its callers: a route as its start, end and length in metres.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteLine {

	private final LatLng starting;
	private final LatLng terminal;
	private final int distance;

	protected RouteLine(LatLng starting, LatLng terminal, int distance) {
		this.starting = starting;
		this.terminal = terminal;
		this.distance = distance;
	}

	public LatLng getStarting() {
		return starting;
	}

	public LatLng getTerminal() {
		return terminal;
	}

	public int getDistance() {
		return distance;
	}
}
