// Stand-in for the Pgyer crash-report SDK (com.pgyersdk), written for this project from its callers: reports go to the log instead of Pgyer's service.
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {

	private static final String TAG = "PgyCrashManager";

	private static Context registered;

	public static void register(Context context) {
		registered = context.getApplicationContext();
		Log.i(TAG, "registered " + context.getPackageName());
	}

	public static void reportCaughtException(Context context, Exception e) {
		Log.e(TAG, "caught exception reported" + (registered == null ? " before register" : ""), e);
	}
}
