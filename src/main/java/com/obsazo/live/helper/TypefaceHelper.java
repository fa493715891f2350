/*
 * Loads a font from the app assets once, when the class is first used, and returns that same
 * Typeface on every call.
 */
package com.obsazo.live.helper;

import android.content.Context;
import android.graphics.Typeface;

import com.obsazo.GlobalApplication;

public class TypefaceHelper {

    private static Typeface mTypefaceDoctorSoosLight;

    static {
        Context context = GlobalApplication.getInstance().getApplicationContext();
        // A missing asset fails inside the static initializer, so the class cannot load.
        mTypefaceDoctorSoosLight = Typeface.createFromAsset(context.getAssets(), "font/doctor_soos_light_1_1.ttf");
    }

    public static Typeface getTypefaceDoctorSoosLight() {
        return mTypefaceDoctorSoosLight;
    }
}
