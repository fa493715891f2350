package mobi.melviria.common.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class TelephoneHelper {
	public static String getLine1Number(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// May return null or an empty string when the SIM stores no number.
		return tm.getLine1Number();
	}

	/**
	 * Opens the dialler with the number filled in; the user places the call.
	 */
	public static void dial(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

}
