package mobi.melviria.common.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import mobi.melviria.common.util.Logggz;

/**
 * Toasts from any thread: the toast is posted to the main thread.
 */
public class ToastShow {

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private static void show(final Context context, final CharSequence text) {
		final Context appContext = context.getApplicationContext();
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showAlert(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void showAlertEnText(Context context, String text) {
		show(context, text);
	}

	/**
	 * Shown only in debug mode.
	 */
	public static void showDebug(Context context, String text) {
		if (Logggz.isDebugMode()) {
			show(context, text);
		}
	}

	public static void showException(Context context, Throwable tr) {
		show(context, String.valueOf(tr));
	}

	/**
	 * Logs the stack trace; in debug mode the exception is also toasted.
	 */
	public static void printStackTrace(Context context, Throwable tr) {
		Logggz.printStackTrace(tr);
		showDebug(context, String.valueOf(tr));
	}
}
