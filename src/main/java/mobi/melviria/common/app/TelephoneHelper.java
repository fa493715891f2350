package mobi.melviria.common.app;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephoneHelper {
	public static String getLine1Number(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// May return null or an empty string when the SIM stores no number.
		return tm.getLine1Number();
	}

}
