package abe.qicow;

import abe.util.JXConstants;
import abe.vrice.GlobalApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A named log session: while JXConstants.sdlog is on, beginCollect(name) opens
 * log/&lt;name&gt;.log in the app's files dir for appending, writeToFile adds time-stamped lines and
 * endCollect closes it. With sdlog off every call does nothing.
 */
public class SDLog {

	private static Writer writer;

	public static synchronized void beginCollect(String name) {
		if (!JXConstants.sdlog) {
			return;
		}
		// Any open session is closed first, so at most one log file is open at a time.
		endCollect();
		try {
			File dir = new File(GlobalApp.getInstance().getFilesDir(), "log");
			dir.mkdirs();
			// The file is opened for appending, so beginning the same name again continues the
			// existing file.
			writer = new FileWriter(new File(dir, name + ".log"), true);
		} catch (IOException e) {
			e.printStackTrace();
			// If opening fails, writeToFile does nothing until the next beginCollect succeeds.
			writer = null;
		}
	}

	public static synchronized void writeToFile(String msg) {
		if (!JXConstants.sdlog || writer == null) {
			return;
		}
		try {
			writer.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date()) + " " + msg + "\n");
			// Each line is flushed, so the file holds every line even if endCollect never runs.
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This does not check sdlog, so a session opened before sdlog was turned off can still be
	 * closed.
	 */
	public static synchronized void endCollect() {
		if (writer == null) {
			return;
		}
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		writer = null;
	}
}
