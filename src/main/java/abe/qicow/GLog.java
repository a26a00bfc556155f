package abe.qicow;

import abe.util.JXConstants;
import abe.vrice.GlobalApp;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App log. e (error level) and i (info level) print when JXConstants.log is on, d when
 * JXConstants.debug is on; crash records a crash and also appends it to crash.log in the app's files
 * dir when JXConstants.crashlog is on. writeToFile and endCollect go to the current SDLog
 * session.
 */
public class GLog {

	private static final String TAG = "bima";

	public static void e(String msg) {
		if (JXConstants.log) {
			// String.valueOf makes a null msg log as "null" instead of failing inside Log.
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (JXConstants.log) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		if (JXConstants.debug) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void crash(String msg) {
		// The logcat copy is always written; only the file copy depends on crashlog.
		Log.e(TAG, String.valueOf(msg));
		// GlobalApp can be null before the application is created, and then no file is written.
		if (!JXConstants.crashlog || GlobalApp.getInstance() == null) {
			return;
		}
		FileWriter w = null;
		try {
			// The file is opened for appending, so crash.log keeps growing across runs.
			w = new FileWriter(new File(GlobalApp.getInstance().getFilesDir(), "crash.log"), true);
			w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n" + msg + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void writeToFile(String msg) {
		// The line also goes to logcat at debug level when debug is on.
		d(msg);
		SDLog.writeToFile(msg);
	}

	public static void endCollect() {
		SDLog.endCollect();
	}
}
