package abe.vrice;

import abe.util.ShareUtils;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

/**
 * Per-user cache directory, temp directory and image loading helpers.
 */
public class DirectoryHelp {

	/** Local file of the user's cropped avatar, in the per-user cache directory. */
	public static String USER_PHOTO_CLICP_NAME = "";

	private static String cachePath;

	static {
		// The class may load before the application exists; then getCachePath sets the path up on
		// first use.
		if (GlobalApp.getInstance() != null) {
			initCachePath(GlobalApp.getInstance());
		}
	}

	/**
	 * Points the cache at the logged-in user's directory (files/cache/&lt;userId&gt;).
	 */
	public static void initCachePath(Context context) {
		String user = ShareUtils.getUserId(context);
		if (user.length() == 0) {
			user = "guest";
		}
		// For example, user id 42 gives <base>/cache/42, and an empty id gives <base>/cache/guest.
		File dir = new File(baseDir(context), "cache" + File.separator + user);
		dir.mkdirs();
		cachePath = dir.getAbsolutePath();
		// The avatar path follows the user's directory and is reset to "" by clear().
		USER_PHOTO_CLICP_NAME = cachePath + File.separator + "user_photo_clip.jpg";
	}

	/**
	 * The per-user cache directory, set up for the current user when not yet known.
	 */
	public static String getCachePath() {
		if (cachePath == null) {
			initCachePath(GlobalApp.getInstance());
		}
		return cachePath;
	}

	/**
	 * Forgets the user's directory and empties the temp directory (on logout).
	 */
	public static void clear() {
		// Nulling cachePath makes the next getCachePath read the user id again, so the next login
		// gets its own directory.
		cachePath = null;
		USER_PHOTO_CLICP_NAME = "";
		// Only the temp directory is emptied here; the per-user cache files are left to
		// CacheHelp.clearDirCacheLogout.
		File[] files = new File(getTmpPath(GlobalApp.getInstance())).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * Directory for scratch files, without a trailing separator.
	 */
	public static String getTmpPath(Context context) {
		File dir = new File(baseDir(context), "tmp");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static void loadBlackEarsAvartar(Context context, String url, ImageView iv) {
		GlobalApp app = GlobalApp.getInstance();
		app.imageLoader.displayImage(url, iv, app.options);
	}

	/**
	 * Shows the logged-in user's avatar.
	 */
	public static void loadBlackEarsAvartar(Context context, ImageView iv) {
		loadBlackEarsAvartar(context, ShareUtils.getHttpUserPhoto(context), iv);
	}

	private static File baseDir(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable; then the internal
		// files dir is used instead.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir;
	}
}
