// Stand-in for the Umeng social SDK's SocializeEntity (not served anywhere): what one share sends.
// The stand-in service makes plain shares only, which carry no separate shake message.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

public class SocializeEntity {
    private final String mShareContent;
    private final UMediaObject mMedia;

    public SocializeEntity(String shareContent, UMediaObject media) {
        mShareContent = shareContent;
        mMedia = media;
    }

    public String getShareContent() {
        return mShareContent;
    }

    public UMediaObject getMedia() {
        return mMedia;
    }

    public ShareType getShareType() {
        return ShareType.NORMAL;
    }

    public UMShareMsg getShareMsg() {
        return null;
    }
}
