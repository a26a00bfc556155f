// Stand-in for the Baidu location SDK's BDLocationListener, written for this project from its callers.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
