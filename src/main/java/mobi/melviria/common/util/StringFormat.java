package mobi.melviria.common.util;

import android.content.Context;

import java.text.DecimalFormat;

/**
 * The app's format strings mark each argument with '?', e.g. "?/?" with 3 and 10 gives "3/10".
 * Texts that contain a '?' of their own mark arguments with '*' and go through formatAsterisk.
 */
public class StringFormat {

	public static String format(String format, Object... args) {
		return replace(format, '?', args);
	}

	public static String format(Context context, int resId, Object... args) {
		return format(context.getString(resId), args);
	}

	public static String formatAsterisk(Context context, int resId, Object... args) {
		return replace(context.getString(resId), '*', args);
	}

	/**
	 * Marks left over when the arguments run out stay as they are.
	 */
	private static String replace(String format, char mark, Object[] args) {
		if (format == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int index = 0;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == mark && args != null && index < args.length) {
				sb.append(args[index++]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * At most two decimals and none for whole amounts: 12.0 gives "12", 12.5 "12.5", 9.999 "10".
	 */
	public static String formatPrice(double price) {
		return new DecimalFormat("0.##").format(price);
	}

	/**
	 * Two digits at least, for clock groups: 5 gives "05", 12 gives "12".
	 */
	public static String getInteger2(long value) {
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}
}
