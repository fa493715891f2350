/*
 * Holds at most one screen-bright wake lock per instance.
 */
package mobi.melviria.common.app;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen bright while a screen holds the lock.
 */
public class WakeLockHelper {

	private PowerManager.WakeLock mWakeLock;

	@SuppressWarnings("deprecation")
	public void acquireWakeLock(Context context) {
		// A second acquire while the lock is held does nothing, so one release always frees it.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// ON_AFTER_RELEASE keeps the screen on for a while after release; the tag is the class
			// name of the context.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					context.getClass().getName());
			mWakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			// Cleared so that a later acquire makes a new lock.
			mWakeLock = null;
		}
	}
}
