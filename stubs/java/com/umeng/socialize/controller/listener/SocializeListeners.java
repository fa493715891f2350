// Stand-in for the Umeng social SDK's SocializeListeners (not served anywhere): the callbacks of a
// sign-in, of a platform-info request, of a share and of a click on an added platform.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    public interface UMDataListener {
        void onStart();

        /** status 200 means info holds the user's data. */
        void onComplete(int status, Map<String, Object> info);
    }

    public interface SnsPostListener {
        void onStart();

        /** eCode 200 means the share was made. */
        void onComplete(SHARE_MEDIA media, int eCode, SocializeEntity entity);
    }

    public interface OnCustomPlatformClickListener {
        void onClick(CustomPlatform customPlatform, SocializeEntity entity, SnsPostListener listener);
    }
}
