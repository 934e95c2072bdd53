/*
 * Pins down DateParser. A year range spans 1 January of the first four-digit year to 31 December
 * of the last. A list of patterns yields the date from the first pattern that reads the whole text
 * as a valid date.
 */
package edu.du.penrose.systems.ingester;

import edu.du.penrose.systems.kepi.util.DateParser;

import java.util.Date;

import junit.framework.TestCase;

public class DateParserTest extends TestCase {

	public void testYearRangeTakesFirstAndLastYear() throws Exception {
		Date[] years = DateParser.getBeginAndEndYears("ca. 1890 - 1905, printed 1910");
		assertEquals("1890-01-01T00:00:00Z", DateParser.getSolrDateString(years[0]));
		assertEquals("1910-12-31T00:00:00Z", DateParser.getSolrDateString(years[1]));
		try {
			DateParser.getBeginAndEndYears("undated, no. 12345");
			fail("no four-digit year");
		} catch (Exception expected) {
		}
	}

	public void testFirstPatternThatReadsTheWholeTextWins() throws Exception {
		String[] patterns = { "yyyy", "yyyy-MM-dd", "yyyy-MM" };
		assertEquals("1901-02-03T00:00:00Z", DateParser.getSolrDateString(DateParser.getDateApplyPatterns("1901-02-03", patterns)));
		assertEquals("19010201", DateParser.getYYYYMMDDstring(DateParser.getDateApplyPatterns("1901-02", patterns)));
		// 1901-02-30 is not a real date, and "about 1901" has text before the year, so no pattern
		// may accept either.
		for (String noMatch : new String[] { "1901-02-30", "about 1901" }) {
			try {
				DateParser.getDateApplyPatterns(noMatch, patterns);
				fail("matched " + noMatch);
			} catch (Exception expected) {
			}
		}
	}
}
