// Stand-in for the Baidu location SDK's LocationClientOption, written for this project from its callers: the settings of a LocationClient.
// The stand-in client reads none of them: it always reports the configured place once per start() or requestLocation().
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private String coorType = "gcj02";
	private int scanSpan;
	private boolean openGps;
	private boolean needAddress;
	private LocationMode locationMode = LocationMode.Hight_Accuracy;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}
}
