package com.braberel.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Helper class for formatting strings.
 */
public final class FormattingUtil {

	/**
	 * Prevent instantiation.
	 */
	private FormattingUtil() {
	}

	/**
	 * Convert a size in bytes to a human readable value.
	 * 
	 * @param size
	 *            in bytes
	 * @return readable string
	 */
	public static String getFileSizeReadable(long size) {
		// Sizes below 1024, including zero and negatives, return here, so exp below is always at
		// least 1.
		int unit = 1024;
		if (size < unit) {
			return size + " B";
		}
		// exp is floor(log base 1024 of size), e.g. 1536 gives 1 and prints "1.5 kB";
		// Long.MAX_VALUE gives 6, which is still inside "kMGTPE".
		int exp = (int) (Math.log(size) / Math.log(unit));
		char pre = "kMGTPE".charAt(exp - 1);
		return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
	}

	/**
	 * Get a comma separated list
	 * 
	 * @param stringList the strings to join
	 * @return the joined string, "null" for a null list
	 */
	public static String getCommaSeparatedList(final List<String> stringList) {
		if (stringList == null) {
			return "null";
		}
		if (stringList.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < stringList.size(); i++) {
			// Every element gets a leading comma, and the first one is stripped afterwards; null
			// elements come out as "null".
			builder.append(",").append(stringList.get(i));
		}
		return builder.toString().replaceFirst(",", "");
	}

	/**
	 * Convert a timestamp into a formatted datestring
	 * @param dateFormat the SimpleDateFormat pattern
	 * @param timeInMillis the timestamp
	 * @return the formatted date
	 */
	public static String getDate(String dateFormat, long timeInMillis) {
		// A new formatter per call, since SimpleDateFormat instances are not thread-safe; it uses
		// the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Date date = new Date(timeInMillis);
		return formatter.format(date);
	}

	public static long getTimestamp(String format, String date) {
		SimpleDateFormat spf = new SimpleDateFormat(format);
		Date newDate;
		try {
			newDate = spf.parse(date);
		}
		catch (ParseException e) {
			// -1 marks a date the pattern could not parse, so callers must check for it before
			// using the result.
			return -1;
		}
		return newDate.getTime();
	}
	
	
}
