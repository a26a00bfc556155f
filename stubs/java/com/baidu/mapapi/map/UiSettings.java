// Stand-in for the Baidu map SDK's UiSettings, written for this project from its callers: it keeps the switches the code sets.
package com.baidu.mapapi.map;

public final class UiSettings {

	private boolean compassEnabled = true;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}
}
