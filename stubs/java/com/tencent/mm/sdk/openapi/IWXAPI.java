// Stand-in for the WeChat SDK's IWXAPI (not served anywhere): the app's link to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** True when WeChat took the request. */
    boolean sendReq(SendMessageToWX.Req req);
}
