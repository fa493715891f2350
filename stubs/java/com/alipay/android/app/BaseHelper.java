// Stand-in for the Alipay SDK's BaseHelper (not served anywhere): its log.
package com.alipay.android.app;

import android.util.Log;

public class BaseHelper {
    public static void log(String tag, String info) {
        Log.i(tag, info);
    }
}
