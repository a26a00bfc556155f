package info.dorletra.utils;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Input checks and small text helpers used by the forms and order screens.
 */
public class Validator {

	/**
	 * Matched against the trimmed number, so surrounding spaces are allowed.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * False for null and "".
	 */
	public static boolean isStrNotEmpty(String s) {
		// A string of spaces counts as not empty.
		return s != null && s.length() > 0;
	}

	public static boolean isNotNull(Object o) {
		return o != null;
	}

	/**
	 * An 11-digit mainland mobile number: 1, then 3-9, then nine digits.
	 */
	public static boolean isPhoneNum(String num) {
		return num != null && PHONE.matcher(num.trim()).matches();
	}

	/**
	 * Weekday label ("周一" ... "周日") of a "yyyy-MM-dd HH:mm" time; only the date part is read.
	 * Returns "" when the date cannot be read.
	 */
	public static String dayForWeek(String time) {
		if (time == null) {
			return "";
		}
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(time.trim()));
			// DAY_OF_WEEK starts at Calendar.SUNDAY = 1, so Sunday lands on index 0.
			return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of s.
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff mask and %02x give two digits per byte, 0x0a as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null s also ends here, wrapped in a RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
