/*
 * Builds the location options for the map page. Each call returns a new LocationClientOption, so
 * one caller's changes never reach another.
 */
package com.telvelio.vellator.index.v2;

import com.baidu.location.LocationClientOption;

/**
 * 地图页定位参数
 */
public class MapLocation {

	/**
	 * 打开GPS，百度经纬度坐标（bd09ll，与地图一致），每5秒定位一次
	 */
	public static LocationClientOption getLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// 5000 ms between location requests.
		option.setScanSpan(5000);
		return option;
	}
}
