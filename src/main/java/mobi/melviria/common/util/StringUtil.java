package mobi.melviria.common.util;

import java.util.regex.Pattern;

public class StringUtil {

	/** 11 digits starting with 1 and a network digit 3-9, e.g. 13800138000 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * True for null, "" and text made only of white space.
	 */
	public static boolean isNullOrWhiteSpace(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isMobile(String value) {
		return value != null && MOBILE.matcher(value).matches();
	}

	public static boolean isEmail(String value) {
		return value != null && EMAIL.matcher(value.trim()).matches();
	}

	/**
	 * Joins the parts without a separator; null parts are skipped.
	 */
	public static String toString(Object... values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (Object value : values) {
				if (value != null) {
					sb.append(value);
				}
			}
		}
		return sb.toString();
	}
}
