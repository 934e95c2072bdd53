/*
 * Formats and parses dates with a new strict UTC SimpleDateFormat on each call, since that class
 * is not thread-safe. The helpers turn dates into Solr and compact strings, find year ranges in
 * free text, and try several parse patterns in turn.
 */
package edu.du.penrose.systems.kepi.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date conversions for Solr date fields; all in UTC.
 */
public class DateParser {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	/**
	 * The lookarounds reject digits that are part of a longer run, so '12345' yields no year.
	 */
	private static final Pattern YEAR = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

	private static SimpleDateFormat utcFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(UTC);
		format.setLenient(false);
		return format;
	}

	public static String getSolrDateString(Date date) {
		return utcFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(date);
	}

	public static String getYYYYMMDDstring(Date date) {
		return utcFormat("yyyyMMdd").format(date);
	}

	/**
	 * @return 1 January of the first four-digit year in the text and 31 December of the last
	 */
	public static Date[] getBeginAndEndYears(String text) throws Exception {
		Matcher matcher = YEAR.matcher(text == null ? "" : text);
		String first = null;
		String last = null;
		while (matcher.find()) {
			if (first == null) {
				first = matcher.group();
			}
			last = matcher.group();
		}
		if (first == null) {
			// Reached for null text or text with no four-digit year.
			throw new Exception("No year found in date:" + text);
		}
		Calendar begin = new GregorianCalendar(UTC);
		begin.clear();
		// clear() zeroes the time fields, so begin is midnight UTC. end is also midnight, at the
		// start of 31 December rather than its close.
		begin.set(Integer.parseInt(first), Calendar.JANUARY, 1);
		Calendar end = new GregorianCalendar(UTC);
		end.clear();
		end.set(Integer.parseInt(last), Calendar.DECEMBER, 31);
		return new Date[] { begin.getTime(), end.getTime() };
	}

	/**
	 * @return the date read by the first pattern that parses the whole text
	 */
	public static Date getDateApplyPatterns(String text, String[] patterns) throws Exception {
		if (text != null) {
			for (String pattern : patterns) {
				ParsePosition position = new ParsePosition(0);
				Date date = utcFormat(pattern).parse(text.trim(), position);
				// The index check requires the whole trimmed text to be consumed, so a pattern
				// that matches only a prefix is rejected and the next pattern is tried.
				if (date != null && position.getIndex() == text.trim().length()) {
					return date;
				}
			}
		}
		throw new Exception("No date pattern matches:" + text);
	}
}
