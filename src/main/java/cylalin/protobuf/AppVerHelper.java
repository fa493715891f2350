/*
 * Builds the running app's version string from its own package info, for example "vc:12,vn:1.3".
 * It returns null when the package lookup fails.
 */
package cylalin.protobuf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import mobi.melviria.common.util.Logggz;

public class AppVerHelper {
	public static String getAppVer(Context context) {
		String appVer = null;
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			appVer = "vc:" + info.versionCode + ",vn:" + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logggz.printStackTrace(e);
		}
		return appVer;
	}
}
