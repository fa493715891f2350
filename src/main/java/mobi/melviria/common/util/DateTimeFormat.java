package mobi.melviria.common.util;

import android.content.Context;

import com.obsazo.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Texts for countdowns (time left in milliseconds) and for points in time, from the app's format
 * strings.
 */
public class DateTimeFormat {

	private static final long SECOND = 1000;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static String n2(long value) {
		return StringFormat.getInteger2(value);
	}

	/**
	 * For a details page: days with hh:mm:ss, under a day hh:mm:ss, under an hour mm:ss and
	 * hundredths of a second.
	 */
	public static String formatLefttimeToItem(Context context, long lefttime) {
		lefttime = Math.max(lefttime, 0);
		if (lefttime >= DAY) {
			return StringFormat.format(context, R.string.format_timer_item_dd_hh_mm_ss, lefttime / DAY,
					n2(lefttime % DAY / HOUR), n2(lefttime % HOUR / MINUTE), n2(lefttime % MINUTE / SECOND));
		} else if (lefttime >= HOUR) {
			return StringFormat.format(context, R.string.format_timer_item_hh_mm_ss, n2(lefttime / HOUR),
					n2(lefttime % HOUR / MINUTE), n2(lefttime % MINUTE / SECOND));
		}
		return StringFormat.format(context, R.string.format_timer_item_mm_ss_ms, n2(lefttime / MINUTE),
				n2(lefttime % MINUTE / SECOND), n2(lefttime % SECOND / 10));
	}

	/**
	 * For a list row: days with hours and minutes, under a day hh:mm:ss.
	 */
	public static String formatLefttimeToList(Context context, long lefttime) {
		lefttime = Math.max(lefttime, 0);
		if (lefttime >= DAY) {
			return StringFormat.format(context, R.string.format_timer_list_dd_hh_mm, lefttime / DAY,
					lefttime % DAY / HOUR, lefttime % HOUR / MINUTE);
		}
		return formatHhMmSs(context, lefttime);
	}

	/**
	 * As formatLefttimeToList, but whole days only.
	 */
	public static String formatLefttimeSimpleToList(Context context, long lefttime) {
		lefttime = Math.max(lefttime, 0);
		if (lefttime >= DAY) {
			return StringFormat.format(context, R.string.format_timer_list_dd, lefttime / DAY);
		}
		return formatHhMmSs(context, lefttime);
	}

	private static String formatHhMmSs(Context context, long lefttime) {
		return StringFormat.format(context, R.string.format_timer_list_hh_mm_ss, n2(lefttime / HOUR),
				n2(lefttime % HOUR / MINUTE), n2(lefttime % MINUTE / SECOND));
	}

	/**
	 * When a post was made: just now, minutes ago within the hour, then today, yesterday, this
	 * year and older dates.
	 */
	public static String formatFeedTime(Context context, long time) {
		long ago = System.currentTimeMillis() - time;
		if (ago >= 0 && ago < MINUTE) {
			return context.getString(R.string.feedtimetext_justago);
		} else if (ago >= 0 && ago < HOUR) {
			return StringFormat.format(context, R.string.feedtimetext_minutesago, ago / MINUTE);
		}
		return formatDay(context, time);
	}

	/**
	 * When a programme plays: the same day texts as a feed, without the minutes ago.
	 */
	public static String formatPlayTime(Context context, long time) {
		return formatDay(context, time);
	}

	private static String formatDay(Context context, long time) {
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		String hhmm = new SimpleDateFormat("HH:mm").format(new Date(time));
		if (isSameDay(today, day)) {
			return context.getString(R.string.feedtimetext_today_prefix) + hhmm
					+ context.getString(R.string.feedtimetext_today_suffix);
		}
		if (isSameDay(yesterday, day)) {
			return context.getString(R.string.feedtimetext_yestoday_prefix) + hhmm
					+ context.getString(R.string.feedtimetext_yestoday_suffix);
		}
		int pattern = today.get(Calendar.YEAR) == day.get(Calendar.YEAR) ? R.string.feedtimetext_thisyear
				: R.string.feedtimetext_others;
		return new SimpleDateFormat(context.getString(pattern)).format(new Date(time));
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
