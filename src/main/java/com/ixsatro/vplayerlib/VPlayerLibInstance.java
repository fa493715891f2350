/*
 * Keeps one shared Context. Only the first registration is kept, later calls are ignored, and
 * getAppContext returns null until a registration is made.
 */
package com.ixsatro.vplayerlib;

import android.content.Context;

public class VPlayerLibInstance {

    private static Context gContext;

    public static Context getAppContext() {
        return gContext;
    }

    public static void registerAppContext(Context context) {
        if (gContext == null)
            gContext = context;
    }

}
