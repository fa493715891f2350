// Stand-in for the Alipay SDK's MobileSecurePayer (not served anywhere). Nobody pays here: each
// payment answers unpaid (status 6001, cancelled) through the handler, unless a test has called
// setPaidForTest(true), when it answers paid (9000) and returns the signed order as its result.
package com.alipay.android.app;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {
    private static boolean sPaidForTest;

    /** For tests only. */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    /** Sends "resultStatus={..};memo={..};result={..}" to handler as message what. */
    public boolean pay(String info, Handler handler, int what, Activity activity) {
        String result = sPaidForTest
                ? "resultStatus={9000};memo={};result={" + info + "}"
                : "resultStatus={6001};memo={cancelled};result={}";
        handler.obtainMessage(what, result).sendToTarget();
        return true;
    }
}
