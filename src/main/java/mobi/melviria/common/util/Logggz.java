package mobi.melviria.common.util;

import android.util.Log;

/**
 * The app's log: static calls take a tag, an instance logs under the tag it was made with.
 * Debug, verbose and info output only show in debug mode; warnings and errors always show.
 */
public class Logggz {

	private static boolean sDebugMode = true;

	public static boolean isDebugMode() {
		return sDebugMode;
	}

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	private final String mTag;

	public Logggz(Class<?> cls) {
		this(cls.getSimpleName());
	}

	public Logggz(String tag) {
		mTag = tag;
	}

	public void v(String msg) {
		v(mTag, msg);
	}

	public void d(String msg) {
		d(mTag, msg);
	}

	public void e(String msg) {
		e(mTag, msg);
	}

	public static void v(String tag, String msg) {
		if (sDebugMode) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (sDebugMode) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (sDebugMode) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void printStackTrace(Throwable tr) {
		Log.e("Logggz", String.valueOf(tr), tr);
	}
}
