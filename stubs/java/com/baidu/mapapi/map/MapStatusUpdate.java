// Stand-in for the Baidu map SDK's MapStatusUpdate, written for this project from its callers: either a new MapStatus or a box to fit; BaiduMap applies it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

	final MapStatus status;
	final LatLngBounds bounds;

	MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
		this.status = status;
		this.bounds = bounds;
	}
}
