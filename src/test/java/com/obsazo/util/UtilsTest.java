package com.obsazo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void scheduleTimesRoundTripAndWatchTimeIsAMillisecondDifference() {
		// ScheduleDialog sends getTime of the picked text; the screens show it back with getStrTime.
		String seconds = Utils.getTime("2016年5月3日9时05分");
		assertEquals("2016年05月03日09时05分", Utils.getStrTime(seconds));
		// The players report watch time as the difference of two getMill readings.
		long t = Long.parseLong(seconds);
		assertEquals(90000, Utils.getMill(Utils.getTime2(t + 90 + "")) - Utils.getMill(Utils.getTime2(t + "")));
		assertEquals(9 * 60 + 5, Utils.getMinute(Utils.getTime3(seconds)));
	}
}
