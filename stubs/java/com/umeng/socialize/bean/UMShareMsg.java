// Stand-in for the Umeng social SDK's UMShareMsg (not served anywhere): the text and media that a
// shake share carries apart from its entity.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

public class UMShareMsg {
    public String mText;
    public UMediaObject mMedia;

    public UMediaObject getMedia() {
        return mMedia;
    }
}
