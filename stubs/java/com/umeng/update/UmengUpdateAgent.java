// Stand-in for the Umeng update SDK's UmengUpdateAgent (not served anywhere). There is no update
// service here, so a check finds no update: no dialog opens and the dialog listener is not called.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";

    private static boolean sUpdateOnlyWifi = true;
    private static UmengDialogButtonListener sDialogListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sUpdateOnlyWifi = onlyWifi;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        sDialogListener = listener;
    }

    public static void update(Context context) {
        Log.d(TAG, "update (only wifi: " + sUpdateOnlyWifi + "): no update");
    }
}
