/*
 * Checks DateTimeFormat's countdown and feed-time texts and StringFormat's filling of texts from
 * string resources. The Robolectric app context supplies the resources, and the expected texts are
 * compared whole.
 */
package mobi.melviria.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.obsazo.android.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateTimeFormatTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a duration in milliseconds, with 24L making the sum long from the start. For example,
	 * 2 days 3 h 4 min 5 s gives 183,845,000.
	 */
	private static long time(int days, int hours, int minutes, int seconds, int millis) {
		return (((days * 24L + hours) * 60 + minutes) * 60 + seconds) * 1000 + millis;
	}

	@Test
	public void countdownsShowDaysOrAClock() {
		// With a day or more left, the list text drops the seconds; below a day it shows a clock.
		assertEquals("2天3时4分", DateTimeFormat.formatLefttimeToList(context, time(2, 3, 4, 5, 0)));
		assertEquals("01:02:03", DateTimeFormat.formatLefttimeToList(context, time(0, 1, 2, 3, 0)));
		assertEquals("2天", DateTimeFormat.formatLefttimeSimpleToList(context, time(2, 3, 4, 5, 0)));
		assertEquals("01:02:03", DateTimeFormat.formatLefttimeSimpleToList(context, time(0, 1, 2, 3, 0)));
		assertEquals("1天 02:03:04", DateTimeFormat.formatLefttimeToItem(context, time(1, 2, 3, 4, 0)));
		// the last hour ticks in hundredths of a second
		assertEquals("05:06.78", DateTimeFormat.formatLefttimeToItem(context, time(0, 0, 5, 6, 789)));
		// A negative time left shows as a zero clock.
		assertEquals("00:00:00", DateTimeFormat.formatLefttimeToList(context, -5000));
	}

	@Test
	public void feedTimesGrowCoarserWithAge() {
		long now = System.currentTimeMillis();
		// Ten seconds ago shows 刚刚, and five minutes and one second ago shows whole minutes, 5分钟前.
		assertEquals("刚刚", DateTimeFormat.formatFeedTime(context, now - 10 * 1000));
		assertEquals("5分钟前", DateTimeFormat.formatFeedTime(context, now - 5 * 60 * 1000 - 1000));

		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 23);
		day.set(Calendar.MINUTE, 59);
		// Today's time gets the 今天 prefix before the clock. The calendar keeps today's date and
		// the current seconds.
		assertEquals("今天 23:59", DateTimeFormat.formatPlayTime(context, day.getTimeInMillis()));
		day.add(Calendar.DAY_OF_YEAR, -1);
		day.set(Calendar.HOUR_OF_DAY, 12);
		day.set(Calendar.MINUTE, 0);
		assertEquals("昨天 12:00", DateTimeFormat.formatFeedTime(context, day.getTimeInMillis()));
		// An older date prints in full with year, month, day and clock.
		day.set(2014, Calendar.MAY, 6, 8, 9);
		assertEquals("2014-05-06 08:09", DateTimeFormat.formatFeedTime(context, day.getTimeInMillis()));
	}

	@Test
	public void textsWithTheirOwnQuestionMarksFillAsterisks() {
		assertEquals("Ann, 你的水晶不足20了",
				StringFormat.formatAsterisk(context, R.string.live_format_stamina_lessthan_0020, "Ann"));
		assertEquals("3条新消息: Tea",
				StringFormat.format(context.getString(R.string.format_message_notify_xn_mn), 3, "Tea"));
	}
}
