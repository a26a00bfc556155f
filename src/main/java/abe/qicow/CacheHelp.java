package abe.qicow;

import abe.vrice.DirectoryHelp;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Object cache on disk: each key is one serialized file in the per-user cache directory kept by
 * DirectoryHelp, so a logout (clearDirCacheLogout) drops them all.
 */
public class CacheHelp {

	/**
	 * Class-level locking means a read never meets a file another thread is still writing. If a
	 * write fails midway, the partial file later reads back as null.
	 */
	public static synchronized void saveObj(Serializable o, String key) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file(key)));
			out.writeObject(o);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The object saved under key, or null when there is none or it cannot be read.
	 */
	public static synchronized Object getObj(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(f));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The string set saved under key; an empty HashSet when there is none, never null.
	 */
	@SuppressWarnings("unchecked")
	public static Set<String> getStrList(String key) {
		Object o = getObj(key);
		// Any other object under the key, or an unreadable file, gives a new empty set. Edits to
		// the set only persist through saveObjList.
		if (o instanceof HashSet) {
			return (HashSet<String>) o;
		}
		return new HashSet<String>();
	}

	public static void saveObjList(Context context, HashSet<String> list, String key) {
		saveObj(list, key);
	}

	public static synchronized void clearDirCacheLogout() {
		// listFiles returns null when the directory is missing or unreadable.
		File[] files = new File(DirectoryHelp.getCachePath()).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Only plain files are deleted; subdirectories and their contents stay.
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	private static File file(String key) {
		// The key is used as the file name as it stands; a key with a separator points into a
		// subdirectory.
		return new File(DirectoryHelp.getCachePath(), key);
	}
}
