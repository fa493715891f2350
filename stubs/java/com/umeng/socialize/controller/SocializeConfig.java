// Stand-in for the Umeng social SDK's configuration (not served anywhere): the platforms that
// handlers added, shared by every UMSocialService.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.Map;

public class SocializeConfig {
    final Map<SHARE_MEDIA, CustomPlatform> customPlatforms = new EnumMap<SHARE_MEDIA, CustomPlatform>(SHARE_MEDIA.class);

    /** No platform app is here to sign in through, so no SSO result ever comes back to a handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
