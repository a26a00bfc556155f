// Stand-in for the Baidu map SDK's SDKInitializer, written for this project from its callers: it keeps the application context, which BitmapDescriptorFactory reads resources through.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context c) {
		context = c.getApplicationContext();
	}

	/** The context given to initialize, or null if it has not been called. */
	public static Context getContext() {
		return context;
	}
}
