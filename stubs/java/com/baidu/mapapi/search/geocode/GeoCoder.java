// Stand-in for the Baidu search SDK's GeoCoder, written for this project from its callers. With no address data, a reverse geocode answers
// with the place set for the stand-in location: -Dbaidu.location.city (default "杭州市"), -Dbaidu.location.address (default: the city)
// and -Dbaidu.location.business (default ""). The answer reaches the listener on the main thread, as the SDK's does.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		// The option's point is ignored, unlike the SDK, which looks up that point.
		String city = System.getProperty("baidu.location.city", "杭州市");
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(
				System.getProperty("baidu.location.address", city), city,
				System.getProperty("baidu.location.business", ""));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
