package mobi.melviria.common.util;

public class MathUtil {

	/**
	 * Drawers (抽屉) needed to hold count things, size to a drawer: 5 items two to a row need 3
	 * rows.
	 */
	public static int chouti(int count, int size) {
		return (count + size - 1) / size;
	}
}
