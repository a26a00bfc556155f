package info.dorletra.utils;

import abe.vrice.GlobalApp;

import java.io.File;

/**
 * App directories under the app's external files dir (its internal files dir when there is no
 * external storage).
 */
public class FileUtils {

	private static final String IMG = "img";

	public static void createAllDirectory() {
		new File(getBaseDir(), IMG).mkdirs();
	}

	/**
	 * Directory for camera pictures, with a trailing separator.
	 */
	public static String getImgPath() {
		File dir = new File(getBaseDir(), IMG);
		// Created on every call so the path exists even if the directory was removed; an existing
		// directory is left as is.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	private static File getBaseDir() {
		// getExternalFilesDir returns null when shared storage is not available, hence the
		// fallback.
		File dir = GlobalApp.getInstance().getExternalFilesDir(null);
		if (dir == null) {
			dir = GlobalApp.getInstance().getFilesDir();
		}
		return dir;
	}
}
