// Stand-in for the Umeng social SDK's CustomPlatform (not served anywhere): a platform added to
// the SDK by a handler, whose click listener carries out a share to it.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;

public class CustomPlatform {
    public final SHARE_MEDIA media;
    public final SocializeListeners.OnCustomPlatformClickListener clickListener;

    public CustomPlatform(SHARE_MEDIA media, SocializeListeners.OnCustomPlatformClickListener clickListener) {
        this.media = media;
        this.clickListener = clickListener;
    }
}
