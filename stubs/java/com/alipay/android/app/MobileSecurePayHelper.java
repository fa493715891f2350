// Stand-in for the Alipay SDK's MobileSecurePayHelper (not served anywhere): tells whether the
// Alipay payment app is installed. The stand-in offers no installer.
package com.alipay.android.app;

import android.content.Context;
import android.content.pm.PackageManager;

public class MobileSecurePayHelper {
    private static final String PAY_APP_PACKAGE = "com.alipay.android.app";

    private final Context mContext;

    public MobileSecurePayHelper(Context context) {
        mContext = context;
    }

    public boolean detectMobile_sp() {
        try {
            mContext.getPackageManager().getPackageInfo(PAY_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
