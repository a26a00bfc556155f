// Stand-in for the Baidu location SDK's LocationClient, written for this project from its callers. There is no positioning here: the
// fix is the place set with -Dbaidu.location.lat and -Dbaidu.location.lng (default 30.2741, 120.1551, central Hangzhou, near the
// stand-in server's seed stations; the city for reverse geocoding is -Dbaidu.location.city, see GeoCoder).
// start() and requestLocation() each deliver one fix to the registered listeners on the main thread; nothing repeats on its own.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Registering the same listener again has no further effect. */
	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation(
						Double.parseDouble(System.getProperty("baidu.location.lat", "30.2741")),
						Double.parseDouble(System.getProperty("baidu.location.lng", "120.1551")));
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
		// Always 0, even before start(); the SDK returns a nonzero code when its service is not
		// started.
		return 0;
	}
}
