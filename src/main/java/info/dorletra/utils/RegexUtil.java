/*
 * Validates an ID number in fixed order: shape by regex, then the two-digit province prefix, then
 * the embedded birth date through isBirthday, and for 18 characters a weighted mod-11 check
 * character; the first failing step returns false.
 */
package info.dorletra.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks PRC resident ID card numbers: 15-digit first-generation and 18-digit second-generation
 * numbers, province code, birth date and (for 18 digits) the check character.
 */
public class RegexUtil {

	private static final Set<String> PROVINCES = new HashSet<String>(Arrays.asList("11", "12", "13", "14", "15", "21",
			"22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52",
			"53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91"));

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public boolean isValidatedAllIdcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		// Upper-casing lets a lower-case 'x' check character match.
		String id = idcard.trim().toUpperCase();
		if (id.matches("\\d{15}")) {
			// The short form stores the birth date as yyMMdd at positions 6 to 11 and has no check
			// character.
			return PROVINCES.contains(id.substring(0, 2)) && isBirthday("19" + id.substring(6, 12));
		}
		if (!id.matches("\\d{17}[\\dX]")) {
			return false;
		}
		if (!PROVINCES.contains(id.substring(0, 2)) || !isBirthday(id.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Only the first 17 characters are summed, so an 'X' never enters the arithmetic; for
			// a sum of 23, 23 % 11 = 1 picks '0'.
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES[sum % 11] == id.charAt(17);
	}

	/**
	 * A real yyyyMMdd date from 1900 up to today.
	 */
	private boolean isBirthday(String yyyyMMdd) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects a date such as 20230230 instead of rolling it into March.
		f.setLenient(false);
		try {
			Date d = f.parse(yyyyMMdd);
			return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !d.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
