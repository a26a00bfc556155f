package info.dorletra.utils;

import abe.util.JXConstants;
import abe.vrice.DirectoryHelp;
import abe.vrice.GlobalApp;
import abe.vrice.ToastUtil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App-wide helpers: network state, toasts from any thread, screen size, logging and picked-image
 * paths.
 */
public class Utils {

	/**
	 * Bound to the main looper when the class loads, so a post from any thread runs on the UI
	 * thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * True when the device has a connected network.
	 */
	public static boolean checkNetWork() {
		ConnectivityManager cm = (ConnectivityManager) GlobalApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// Null when there is no default network.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Shows msg with the application context; safe to call from worker threads, the toast is
	 * posted to the main looper.
	 */
	public static void showToast(final String msg) {
		// On the main thread the toast is shown at once rather than after work already queued.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ToastUtil.display(GlobalApp.getInstance(), msg);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.display(GlobalApp.getInstance(), msg);
				}
			});
		}
	}

	/**
	 * The old Dalvik heap tuning has no public API any more, so this does nothing.
	 */
	public static void setMinHeapSize(long size) {
	}

	public static int getScreenWidth() {
		return GlobalApp.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	public static void D(String tag, String msg) {
		// Logs only while JXConstants.debug is set.
		if (JXConstants.debug) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Returns a readable file path for a picked image: the path of a file: uri, the _data column of
	 * a content: uri, or else a copy of the content in the temp directory. Null when nothing can be
	 * read.
	 */
	public static String getImageAbsolutePath(Activity context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A uri without a scheme is taken as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// The column can be missing, and the path it holds may not exist; either case
				// falls through to the copy.
				String path = index >= 0 ? cursor.getString(index) : null;
				if (path != null && new File(path).exists()) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// openInputStream can return null; nothing is copied then.
			if (in == null) {
				return null;
			}
			// Every call writes a new file, named by the current time.
			File copy = new File(DirectoryHelp.getTmpPath(context), "pick_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(copy);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return copy.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
