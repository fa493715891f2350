// Stand-in for the Umeng social SDK's WeChat handler (not served anywhere): it adds WeChat (or its
// friend circle) to the SDK as a platform that the app's WxShareClickListener shares to
// through the WeChat API. The app names it com.umeng.socialize.weixin.controller.UMWXHandler.
package com.umeng.socialize.controller;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

public class UMWXHandler {
    static IWXAPI wxApi;
    static SocializeEntity shareEntity;
    static SocializeListeners.SnsPostListener snsPostListener;

    final Context context;
    SocializeListeners.OnCustomPlatformClickListener customClickListener;
    private boolean mToCircle;
    private boolean mRefreshTokenAvailable = true;

    public UMWXHandler(Context context, String appId, String appSecret) {
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        wxApi.registerApp(appId);
    }

    public void setToCircle(boolean toCircle) {
        mToCircle = toCircle;
    }

    public void setRefreshTokenAvailable(boolean available) {
        mRefreshTokenAvailable = available;
    }

    private SHARE_MEDIA media() {
        return mToCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }

    public void addToSocialSDK() {
        UMSocialService.CONFIG.customPlatforms.put(media(), new CustomPlatform(media(), new WxShareClickListener(this)));
    }

    /** Drops the previous share's listener; the click sets the new one. */
    void reset() {
        snsPostListener = null;
    }

    WXMediaMessage convertMedia(UMediaObject media) {
        if (!(media instanceof UMImage)) {
            return null;
        }
        UMImage image = (UMImage) media;
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = image.url;
        WXMediaMessage message = new WXMediaMessage(page);
        if (image.bitmap != null) {
            message.setThumbImage(image.bitmap);
        }
        return message;
    }

    /** A request WeChat did not take ends the share unconfirmed. */
    void sendShareRequest(String text, WXMediaMessage message) {
        if (message == null) {
            message = new WXMediaMessage(new WXWebpageObject());
        }
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "umeng" + System.currentTimeMillis();
        req.message = message;
        req.scene = mToCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!wxApi.sendReq(req) && snsPostListener != null) {
            snsPostListener.onComplete(media(), UMSocialService.STATUS_NOT_DONE, shareEntity);
        }
    }
}
