package com.github.lanvetix.anyversion;

import abe.http.HttpManager;
import abe.util.APIs;
import abe.util.JXConstants;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.NameValuePair;

import java.util.ArrayList;

/**
 * The app's version check. init stores the context and parser and asks the server once
 * (version!verifyVersion) on a background thread; when the parser says to upgrade, the offer is
 * shown on the resumed activity (or the next one to resume), and confirming downloads the new
 * package through Downloads.
 */
public class AnyVersion {

	private static final String URL = "https://www.carshare.example/" + APIs.VERSION_UPDATE;

	private static Context context;
	private static VersionParser parser;
	private static Activity resumed;
	private static Version pending;

	public static void init(Context ctx, VersionParser versionParser) {
		// The application context is stored so the static field never holds an activity. It is
		// also what the Application cast below relies on.
		context = ctx.getApplicationContext();
		parser = versionParser;
		((Application) context).registerActivityLifecycleCallbacks(new Tracker());
		// The resumed-activity tracking is registered even when the check is off.
		if (JXConstants.upgradeversion) {
			check();
		}
	}

	private static void check() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This is an empty form POST. null means failure or a non-200 status; the check
				// then ends with no retry.
				String body = HttpManager.getInstance().sendPostRequestReturnStr(URL, new ArrayList<NameValuePair>());
				if (body == null) {
					return;
				}
				final Version version = parser.onParse(body);
				// isUpgrade is asked after onParse, so it can judge the version just parsed.
				if (version == null || !parser.isUpgrade()) {
					return;
				}
				// pending is set on the main thread, where lifecycle callbacks also run, so
				// pending and resumed are only touched there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						pending = version;
						offer();
					}
				});
			}
		}, "version-check").start();
	}

	/**
	 * Shows the pending offer on the resumed activity, if there is one.
	 */
	private static void offer() {
		// With no usable resumed activity, pending is kept and the next onActivityResumed shows
		// it.
		if (pending == null || resumed == null || resumed.isFinishing()) {
			return;
		}
		final Version version = pending;
		// pending is cleared before showing, so the offer appears once and not on every later
		// resume.
		pending = null;
		new AlertDialog.Builder(resumed).setTitle("发现新版本 " + version.name).setMessage(version.note)
				.setNegativeButton("以后再说", null)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The stored application context is used, so the download does not depend
						// on the activity that showed the dialog.
						new Downloads().submit(context, version);
					}
				}).show();
	}

	private static class Tracker implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) {
			resumed = activity;
			offer();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// resumed is only cleared when it is still this activity, so a late pause of another
			// one cannot drop the current activity.
			if (resumed == activity) {
				resumed = null;
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
