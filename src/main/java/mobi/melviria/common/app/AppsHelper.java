/*
 * Reads values from the app's own manifest and package info, returning null when the lookup fails.
 */
package mobi.melviria.common.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import mobi.melviria.common.util.Logggz;

public class AppsHelper {

	/**
	 * The value of the application's &lt;meta-data&gt; of that name as text, or null when the
	 * manifest has none.
	 */
	public static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.containsKey(name)) {
				// String.valueOf turns numeric meta-data into text, so an integer 100 comes back
				// as "100".
				return String.valueOf(metaData.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logggz.printStackTrace(e);
		}
		return null;
	}

	public static String getUmengChannel(Context context) {
		// The channel name stored under the UMENG_CHANNEL meta-data key.
		return getMetaData(context, "UMENG_CHANNEL");
	}

	public static String getVersionName(Context context) {
		try {
			// Flags of 0 fetch only the basic package info, which includes versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logggz.printStackTrace(e);
			return null;
		}
	}
}
