// Stand-in for the WeChat SDK's WXAPIFactory (not served anywhere). Registration works; the
// stand-in cannot hand anything to WeChat, so sendReq always reports the request not sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * sendReq here only logs and returns false, where the WeChat SDK hands the request to WeChat;
 * checkSignature is ignored, and isWXAppSupportAPI checks only that WeChat is installed, not its
 * version.
 */
public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String mRegisteredAppId;

            @Override
            public boolean registerApp(String id) {
                mRegisteredAppId = id;
                return true;
            }

            @Override
            public void unregisterApp() {
                mRegisteredAppId = null;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Log.d("IWXAPI", "sendReq " + req.transaction + " (app " + mRegisteredAppId + "): not sent");
                return false;
            }
        };
    }
}
