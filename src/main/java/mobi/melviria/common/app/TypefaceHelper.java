/*
 * Supplies shared Typeface objects loaded from app assets through the global application context.
 * One font is loaded eagerly when the class is first used; the other is loaded on its first
 * request and then reused.
 */
package mobi.melviria.common.app;

import android.content.Context;
import android.graphics.Typeface;

import com.obsazo.GlobalApplication;

public class TypefaceHelper {
	private static Typeface mTypefaceDoctorSoosLight;
	private static Typeface mAvengeanceMightiestAvenger ;
	
	static{
		// Runs when the class loads, so GlobalApplication must already have an instance; a missing
		// asset file makes class initialization fail.
		Context context = GlobalApplication.getInstance().getApplicationContext();
		mAvengeanceMightiestAvenger = Typeface.createFromAsset(context.getAssets(), "font/AVENGEANCE MIGHTIEST AVENGER.ttf");
	}

	public static Typeface getTypefaceAvengeanceMightiestAvenger() {
		return mAvengeanceMightiestAvenger;
	}

	public static Typeface getTypefaceDoctorSoosLight() {
		if (mTypefaceDoctorSoosLight == null) {
			Context context = GlobalApplication.getInstance().getApplicationContext();
			mTypefaceDoctorSoosLight = Typeface.createFromAsset(context.getAssets(), "font/doctor_soos_light_1_1.ttf");
		}
		return mTypefaceDoctorSoosLight;
	}
}
