package mobi.melviria.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A point in time in milliseconds, shown in the device's time zone.
 */
public class DateTime {

	private static final String FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";

	private final long mTimeMillis;

	private DateTime(long timeMillis) {
		mTimeMillis = timeMillis;
	}

	public static DateTime now() {
		return new DateTime(System.currentTimeMillis());
	}

	public static DateTime from(long timeMillis) {
		return new DateTime(timeMillis);
	}

	/**
	 * The start of that day; monthOfYear counts from 0 as DatePicker gives it.
	 */
	public static DateTime from(int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, monthOfYear, dayOfMonth);
		return new DateTime(calendar.getTimeInMillis());
	}

	/**
	 * Time passed since this point: {milliseconds, whole minutes, seconds of the minute}.
	 */
	public long[] getMinuteSecondTime() {
		long millis = System.currentTimeMillis() - mTimeMillis;
		long seconds = millis / 1000;
		return new long[] { millis, seconds / 60, seconds % 60 };
	}

	/**
	 * Milliseconds from now until timeMillis, negative once it has passed.
	 */
	public static long getDateDiff(long timeMillis) {
		return timeMillis - System.currentTimeMillis();
	}

	/**
	 * Time left until timeMillis: {milliseconds, hours, minutes of the hour, seconds of the minute}.
	 */
	public static long[] getDateDiffForHour(long timeMillis) {
		long millis = getDateDiff(timeMillis);
		long seconds = Math.max(millis, 0) / 1000;
		return new long[] { millis, seconds / 3600, seconds / 60 % 60, seconds % 60 };
	}

	/**
	 * A play length in milliseconds as HH:mm:ss, e.g. 3725000 gives "01:02:05".
	 */
	public static String getFormatPlayTime(long millis) {
		long seconds = millis / 1000;
		return StringFormat.getInteger2(seconds / 3600) + ":" + StringFormat.getInteger2(seconds / 60 % 60) + ":"
				+ StringFormat.getInteger2(seconds % 60);
	}

	@Override
	public String toString() {
		return toString(FORMAT_DEFAULT);
	}

	/**
	 * A SimpleDateFormat pattern; an empty one gives the default yyyy-MM-dd HH:mm:ss.
	 */
	public String toString(String format) {
		if (StringUtil.isNullOrEmpty(format)) {
			format = FORMAT_DEFAULT;
		}
		return new SimpleDateFormat(format).format(new Date(mTimeMillis));
	}

	public String toStirngMillisecond() {
		return toString(FORMAT_DEFAULT + ".SSS");
	}
}
