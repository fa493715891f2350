package mobi.melviria.common.util;

/**
 * Back-off for retrying failed work: no delay before the first failure, then 1 s doubling with
 * each further failure up to one minute; a success starts over.
 */
public class ReWorkUtil {

	private static final long DELAY_FIRST = 1000;
	private static final long DELAY_MAX = 60 * 1000;

	private int mFailureCount;

	public void failure() {
		mFailureCount++;
	}

	public void success() {
		mFailureCount = 0;
	}

	public long delayMilis() {
		if (mFailureCount == 0) {
			return 0;
		}
		return Math.min(DELAY_FIRST << Math.min(mFailureCount - 1, 16), DELAY_MAX);
	}
}
