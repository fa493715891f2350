/*
 * Handles a click on a custom share platform by storing the entity's text and media in static
 * fields of UMWXHandler, then sending a share request through its wxApi. The entity is stored
 * before reset() runs. The caller's post listener is stored and started before the checks, so it
 * is set and started even when a check fails and no request is sent. Three checks run in order,
 * and a failing one shows a toast instead of sending.
 */
package com.umeng.socialize.controller;

import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.ShareType;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

class WxShareClickListener  implements SocializeListeners.OnCustomPlatformClickListener {
    final UMWXHandler wxHandler;

    WxShareClickListener(UMWXHandler uMWXHandler) {
        this.wxHandler = uMWXHandler;
    }

    @Override
    public void onClick(CustomPlatform customPlatform, SocializeEntity socializeEntity, SocializeListeners.SnsPostListener snsPostListener) {
        String shareContent = null;
        UMediaObject umediaobject = null;
        if (socializeEntity != null) {
            // The entity is kept in a static field; a null entity skips this, leaving any earlier
            // value in place.
            UMWXHandler.shareEntity = socializeEntity;
            wxHandler.reset();
            UMShareMsg msg = socializeEntity.getShareMsg();
            // Shake shares carry their text and media in the share message
            if (msg != null && UMWXHandler.shareEntity.getShareType() == ShareType.SHAKE) {
                shareContent = msg.mText;
                umediaobject = msg.getMedia();
            } else {
                shareContent = socializeEntity.getShareContent();
                umediaobject = socializeEntity.getMedia();
            }
        }
        // The user-supplied listener runs first but does not stop the default share below.
        if (wxHandler.customClickListener != null) {
            wxHandler.customClickListener.onClick(customPlatform, socializeEntity, snsPostListener);
        }
        UMWXHandler.snsPostListener = snsPostListener;
        if (snsPostListener != null) {
            snsPostListener.onStart();
        }
        // The checks go installed, then API support, then content, and only the first failing one
        // shows its toast. With a null entity both text and media stay null, so if the first two
        // pass, the content check fails.
        if (!UMWXHandler.wxApi.isWXAppInstalled()) {
            Toast.makeText(wxHandler.context, "\u4f60\u8fd8\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
        }  else if ((!UMWXHandler.wxApi.isWXAppSupportAPI())) {
            Toast.makeText(wxHandler.context, "\u4f60\u5b89\u88c5\u7684\u5fae\u4fe1\u7248\u672c\u4e0d\u652f\u6301\u5f53\u524dAPI", Toast.LENGTH_SHORT).show();
        } else if (umediaobject == null && TextUtils.isEmpty(shareContent)) {
            Toast.makeText(wxHandler.context, "\u8bf7\u8bbe\u7f6e\u5206\u4eab\u5185\u5bb9...", Toast.LENGTH_SHORT).show();
        } else {
            // A text-only share still calls convertMedia, passing it null media.
            wxHandler.sendShareRequest(shareContent, wxHandler.convertMedia(umediaobject));
        }
    }
}
