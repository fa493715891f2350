// Stand-in for the Umeng social SDK's OauthHelper (not served anywhere). The stand-in signs nobody
// in, so no platform ever holds a token.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {
    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        return false;
    }
}
