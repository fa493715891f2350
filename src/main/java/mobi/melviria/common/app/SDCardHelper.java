/*
 * Caches whether external storage is mounted. The first isSDCardAvailable call checks the state,
 * and later calls return the cached flag. When registered as a broadcast receiver, each received
 * broadcast rechecks the state and updates the cache.
 */
package mobi.melviria.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

public class SDCardHelper extends BroadcastReceiver {
	private static boolean mSDCardAvailabe;
	private static boolean mHasSDCardAvailabilityDetected;

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	private static synchronized boolean checkSDCardAvailability() {
		// Only MEDIA_MOUNTED counts as available, so a read-only mount reports false.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		mHasSDCardAvailabilityDetected = true;
		return sdCardExist;
	}

	public static synchronized boolean isSDCardAvailable() {
		if (!mHasSDCardAvailabilityDetected) {
			mSDCardAvailabe = checkSDCardAvailability();
		}
		return mSDCardAvailabe;
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		// onReceive's own lock is the receiver object; taking the class lock here matches the
		// static synchronized methods that guard the shared flags.
		synchronized (SDCardHelper.class) {
			mHasSDCardAvailabilityDetected = false;
			mSDCardAvailabe = checkSDCardAvailability();
		}
	}

}
