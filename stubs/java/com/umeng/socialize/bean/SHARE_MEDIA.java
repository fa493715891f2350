// Stand-in for the Umeng social SDK's SHARE_MEDIA (not served anywhere): the platforms the app
// signs in with or shares to. WEIXIN_CIRCLE is the WeChat friend circle that UMWXHandler adds.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, QZONE, TENCENT, WEIXIN, WEIXIN_CIRCLE
}
