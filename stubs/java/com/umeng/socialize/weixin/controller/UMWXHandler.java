// Stand-in for the Umeng social SDK's WeChat handler under the name the app imports (not served
// anywhere); the work is in com.umeng.socialize.controller.UMWXHandler, beside the app's
// WxShareClickListener that uses it.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler extends com.umeng.socialize.controller.UMWXHandler {
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(context, appId, appSecret);
    }
}
