/*
 * Holds a day range for a juncture request as two yyyy-MM-dd strings, formatted from millisecond
 * times by FormattingUtil, and parses them back into timestamps on demand. Equality and hashing
 * use the two strings. Ordering compares the parsed start and then the parsed end, so two ranges
 * with equal strings always compare as 0 and the ordering agrees with equals.
 */
package com.braberel.android.junctures;

import com.braberel.android.util.FormattingUtil;

class FetchJunctureDate
		implements Comparable<FetchJunctureDate>{

	////// CONSTANTS //////
	private static final String DATE_PATTERN = "yyyy-MM-dd";

	////// MEMBERS //////
	private final String start;
	private final String end;

	////// CONSTRUCTORS //////
	public FetchJunctureDate(long start, long end) {
		// Both bounds are kept only as formatted strings. The getters and the request parameters
		// built from them carry only what the pattern keeps, and the timestamp getters re-parse
		// these strings rather than returning the constructor arguments.
		this.start = FormattingUtil.getDate(DATE_PATTERN, start);
		this.end = FormattingUtil.getDate(DATE_PATTERN, end);
	}

	////// PUBLIC API //////
	public String getEnd() {
		return this.end;
	}
	public String getStart() {
		return this.start;
	}
	public long getEndTimestamp(){
		return FormattingUtil.getTimestamp(DATE_PATTERN, this.end);
	}
	public long getStartTimestamp(){
		return FormattingUtil.getTimestamp(DATE_PATTERN, this.start);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("FetchJunctureDate{");
		sb.append("start='").append(start).append('\'');
		sb.append(", end='").append(end).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FetchJunctureDate that = (FetchJunctureDate) o;

		if (!start.equals(that.start)) return false;
		return end.equals(that.end);
	}

	@Override
	public int hashCode() {
		int result = start.hashCode();
		result = 31 * result + end.hashCode();
		return result;
	}

	@Override
	public int compareTo(FetchJunctureDate that) {
		// Equal strings return 0 without any parsing. Otherwise a later start sorts after, and
		// equal starts fall back to comparing the ends.
		if(this == that || (this.start.equals(that.start) && this.end.equals(that.end))){
			return 0;
		}
		if(FormattingUtil.getTimestamp(DATE_PATTERN, this.start) > FormattingUtil.getTimestamp(DATE_PATTERN, that.start)){
			return 1;
		}
		else if(FormattingUtil.getTimestamp(DATE_PATTERN, this.start) < FormattingUtil.getTimestamp(DATE_PATTERN, that.start)) {
			return -1;
		}
		else if(FormattingUtil.getTimestamp(DATE_PATTERN, this.end) > FormattingUtil.getTimestamp(DATE_PATTERN, that.end)){
			return 1;
		}
		else if(FormattingUtil.getTimestamp(DATE_PATTERN, this.end) < FormattingUtil.getTimestamp(DATE_PATTERN, that.end)){
			return -1;
		}
		return 0;
	}
}
