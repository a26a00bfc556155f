/*
 * Registers one shared handler as the process-wide default for uncaught exceptions. On a crash it
 * resets global state, builds a plain-text report, sends it through PgyCrashManager and kills the
 * process. init must run first, because it stores the application context that the report helpers
 * read. The report joins the version name, the dex timestamp as build date, the current time, the
 * device model and the stack trace.
 */
package abe.vrice;

import abe.qicow.GLog;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.pgyersdk.crash.PgyCrashManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * UncaughtException 处理类,当程序发生Uncaught异常的时候
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Debug Tag
	 */
	public static final String TAG = "CrashHandler";
	// CrashHandler 实例
	private static CrashHandler instance = new CrashHandler();

	private Application mContext;

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 初始化
	 * */
	public void init(Context ctx) {
		// The application context is kept rather than the caller's, so no activity is held; the
		// cast throws if the application context is not an Application.
		mContext = (Application) ctx.getApplicationContext();
		// Replaces any earlier default handler without keeping it, so that handler no longer runs.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try{
			// Failures here are swallowed so the report below still runs.
			EnterMgr.initGlobalOnCrash(mContext);
		}catch(Exception e){}
		StringWriter sw = new StringWriter();
		try {
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			String stackTraceString = sw.toString();
			String error_details = CrashHandler.getAllErrorDetailsFromIntent(mContext, stackTraceString);
			
			GLog.crash(error_details);
			
			// Errors such as OutOfMemoryError are not Exceptions, so they are wrapped in a
			// RuntimeException whose message is the whole report.
			if(ex!=null && ex instanceof Exception){
				PgyCrashManager.reportCaughtException(mContext, (Exception)ex);
			}else{
				PgyCrashManager.reportCaughtException(mContext, 
						new RuntimeException(error_details));
			}
			
		} catch (Exception e) {
			// A failure while reporting is only printed, so control still reaches the shutdown
			// below.
			e.printStackTrace();
		}
		GLog.endCollect();
		// Log collection is ended first because nothing in this process runs after the kill.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Returns human readable debugging information about the crash: build
	 * version, build date, current date, device and the stack trace.
	 * 
	 * @param context
	 *            the context needed to extract the debugging information.
	 * @param stackTrace
	 *            the stack trace of the crash.
	 * @return the debugging information string.
	 */
	public static String getAllErrorDetailsFromIntent(Context context, String stackTrace) {
		String NEW_LINE = " \n";
		Date currentDate = new Date();
		// Locale.US keeps the digits ASCII whatever the device locale; the same format serves both
		// the build date and the current date.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		String buildDateAsString = getBuildDateAsString(context, dateFormat);

		String versionName = getVersionName(context);

		String errorDetails = "";

		String modelName = getDeviceModelName();

		errorDetails += "Build version: " + versionName + NEW_LINE;

		errorDetails += "Build date: " + buildDateAsString + NEW_LINE;

		errorDetails += "Current date: " + dateFormat.format(currentDate) + NEW_LINE;

		errorDetails += "Device: " + modelName + NEW_LINE + "\n";

		errorDetails += "Stack trace: " + NEW_LINE;

		errorDetails += stackTrace;

		return errorDetails;
	}

	/**
	 * Uses the modification time stored in the APK's zip entry for classes.dex; a missing entry
	 * makes getTime throw, and that or any I/O failure yields Unknown.
	 */
	private static String getBuildDateAsString(Context context, DateFormat dateFormat) {
		String buildDate;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			buildDate = dateFormat.format(new Date(time));
			zf.close();
		} catch (Exception e) {
			buildDate = "Unknown";
		}
		return buildDate;
	}

	private static String getVersionName(Context context) {
		String versionName;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			versionName = "Unknown";
		}
		return versionName;
	}

	private static String getDeviceModelName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The match is case-sensitive: maker acme with model acme X1 gives Acme X1, but with model
		// Acme X1 it gives Acme Acme X1.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Null or empty input gives an empty string; only the first character changes, so pixel
	 * becomes Pixel.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
}
