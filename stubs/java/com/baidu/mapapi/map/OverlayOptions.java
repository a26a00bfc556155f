// Stand-in for the Baidu map SDK's OverlayOptions, written for this project from its callers: the description of an overlay, which BaiduMap.addOverlay turns into one.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
