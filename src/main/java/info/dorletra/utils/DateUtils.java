package info.dorletra.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions between time strings and epoch milliseconds in the device's time zone.
 */
public class DateUtils {

	/**
	 * Milliseconds of time read with pattern; 0 when it cannot be read.
	 */
	public static long string2Long(String time, String pattern) {
		// A null time returns 0 without parsing, the same as an unreadable one.
		if (time == null) {
			return 0;
		}
		try {
			// A fresh format per call, since SimpleDateFormat must not be shared between threads;
			// parse stops at the end of the pattern and ignores any text after it.
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String long2String(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * Milliseconds of the midnight that starts a "yyyy-MM-dd" date.
	 */
	public static long string2LongYYYYMMDD(String date) {
		return string2Long(date, "yyyy-MM-dd");
	}
}
