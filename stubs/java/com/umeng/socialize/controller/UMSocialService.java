// Stand-in for the Umeng social SDK's UMSocialService (not served anywhere). It signs nobody in:
// a sign-in ends through onError, a platform-info request ends without data, and a share ends
// unconfirmed, unless a handler added the platform (see UMWXHandler), which then carries it out.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
    /** Callers take only 200 as success. */
    static final int STATUS_NOT_DONE = -1;

    static final SocializeConfig CONFIG = new SocializeConfig();

    private String mShareContent;
    private UMediaObject mShareMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return CONFIG;
    }

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    public void setShareMedia(UMediaObject media) {
        mShareMedia = media;
    }

    public void directShare(Activity activity, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
        SocializeEntity entity = new SocializeEntity(mShareContent, mShareMedia);
        CustomPlatform platform = CONFIG.customPlatforms.get(media);
        if (platform != null) {
            platform.clickListener.onClick(platform, entity, listener);
            return;
        }
        listener.onStart();
        listener.onComplete(media, STATUS_NOT_DONE, entity);
    }

    /** There is no edit view here, so this shares as directShare does. */
    public void postShare(Activity activity, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
        directShare(activity, media, listener);
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(new SocializeException("no sign-in service for " + platform), platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        listener.onComplete(STATUS_NOT_DONE, null);
    }
}
