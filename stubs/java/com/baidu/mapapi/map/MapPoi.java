// Stand-in for the Baidu map SDK's MapPoi (a point of interest tapped on the map), written for this project from its callers; the stand-in map has no POIs, so none is ever made.
package com.baidu.mapapi.map;

public final class MapPoi {

	private MapPoi() {
	}
}
