/*
 * Plain JUnit checks, run with no Android runtime, for StringFormat's question-mark fill, prices
 * and two-digit numbers. They also cover StringUtil's checks on typed text and DateTime's patterns
 * and time-left split.
 */
package mobi.melviria.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/**
 * The string, number and date rules that screens print with.
 */
public class TextFormatTest {

	@Test
	public void questionMarksTakeTheArgumentsInOrder() {
		assertEquals("3/10", StringFormat.format("?/?", 3, 10));
		// marks without an argument stay
		assertEquals("3/?", StringFormat.format("?/?", 3));
	}

	@Test
	public void pricesAndClockGroups() {
		// A whole price loses its ".0", while other prices keep their decimals.
		assertEquals("12", StringFormat.formatPrice(12.0));
		assertEquals("12.5", StringFormat.formatPrice(12.5));
		assertEquals("0.99", StringFormat.formatPrice(0.99));
		assertEquals("05", StringFormat.getInteger2(5));
		assertEquals("12", StringFormat.getInteger2(12));
		// 3,725,000 ms is 3,725 s, which is 1 h 2 min 5 s.
		assertEquals("01:02:05", DateTime.getFormatPlayTime(3725000L));
	}

	@Test
	public void checksOnTypedText() {
		assertTrue(StringUtil.isNullOrWhiteSpace(" \t"));
		assertFalse(StringUtil.isNullOrEmpty(" "));
		assertTrue(StringUtil.isNullOrEmpty(null));
		// Eleven digits starting with 1 pass; ten digits or a leading 2 fail.
		assertTrue(StringUtil.isMobile("13800138000"));
		assertFalse(StringUtil.isMobile("1380013800"));
		assertFalse(StringUtil.isMobile("23800138000"));
		assertTrue(StringUtil.isEmail("fan.one@mail.example.com"));
		assertFalse(StringUtil.isEmail("fan@mail"));
		// The null part is skipped in the join.
		assertEquals("Ann bought Tea", StringUtil.toString("Ann", null, " bought ", "Tea"));
	}

	@Test
	public void datesPrintInTheGivenPattern() {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current milliseconds and other fields, so the time is exactly 09:05:02.
		calendar.clear();
		calendar.set(2015, Calendar.MARCH, 7, 9, 5, 2);
		DateTime dateTime = DateTime.from(calendar.getTimeInMillis());
		assertEquals("2015.03.07 09:05 ", dateTime.toString("yyyy.MM.dd HH:mm "));
		// An empty pattern gives the date and the time with seconds.
		assertEquals("2015-03-07 09:05:02", dateTime.toString(""));
		// DatePicker months count from 0
		assertEquals("2015-03-07", DateTime.from(2015, 2, 7).toString("yyyy-MM-dd"));
	}

	@Test
	public void timeLeftSplitsIntoHoursMinutesSeconds() {
		// 2 h 5 min 9.5 s. The extra half second keeps the seconds at 9 despite the time between
		// the two clock reads.
		long left = ((2 * 60 + 5) * 60 + 9) * 1000L + 500;
		long[] diff = DateTime.getDateDiffForHour(System.currentTimeMillis() + left);
		// The first element is positive for a future time and negative for a past one.
		assertTrue(diff[0] > 0);
		assertArrayEquals(new long[] { 2, 5, 9 }, new long[] { diff[1], diff[2], diff[3] });
		assertTrue(DateTime.getDateDiffForHour(System.currentTimeMillis() - 1000)[0] < 0);
	}
}
