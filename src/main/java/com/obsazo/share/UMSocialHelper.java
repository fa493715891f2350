/*
 * Posts a text and image share to a microblog through the Umeng social service and records
 * analytics around it. The public entry points choose either direct posting or posting through the
 * edit view. The private share overloads fill in a null bitmap, set the content and image on the
 * controller, and attach a listener that starts and ends a timed event keyed by object type and
 * channel. Only then do they start the post. Content and media are set on the controller right
 * before each post.
 */
package com.obsazo.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.obsazo.AnalysisHelper;

public class UMSocialHelper {

	/**
	 * Internal selectors for share(): NOEDIT posts with directShare and INVIEW posts with
	 * postShare. Any other value sets the content and media but posts nothing.
	 */
	private static final int SHARE_METHOD_NOEDIT = 0x1;
	private static final int SHARE_METHOD_INVIEW = 0x2;

	/**
	 * 初始化分享控制器
	 * 
	 * @param context
	 * @return
	 */
	public static UMSocialService getInitedUMSocialService(Activity context) {
		// Requests the controller under the same descriptor as getShareController, with no extra
		// setup.
		UMSocialService um = UMServiceFactory.getUMSocialService("com.umeng.share");
		// NOTE 如有需要 可在此初始化 UMSocialService对象
		return um;
	}

	/**
	 * 根据Activity获取分享控制器
	 * 
	 * @param activity
	 * @return
	 */
	private static UMSocialService getShareController(Activity activity) {
		// The activity argument is not used; the controller depends only on the descriptor string.
		return UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	/**
	 * 分享(无对话框)
	 * 
	 * @param activity
	 * @param shareObjType
	 * @param share_media
	 * @param shareContent
	 * @param share_appWebSite
	 * @param shareImageUrl
	 */
	public static void shareNoedit(Activity activity, String shareObjType, SHARE_MEDIA share_media,
			String shareContent, String share_appWebSite, String shareImageUrl) {
		share(SHARE_METHOD_NOEDIT, activity, shareObjType, share_media, shareContent, share_appWebSite, shareImageUrl);
	}

	/**
	 * 分享(有对话框)
	 * 
	 * @param activity
	 * @param shareObjType
	 * @param share_media
	 * @param shareContent
	 * @param share_appWebSite
	 * @param shareImageUrl
	 */
	public static void shareInedit(Activity activity, String shareObjType, SHARE_MEDIA share_media,
			String shareContent, String share_appWebSite, String shareImageUrl) {

		share(SHARE_METHOD_INVIEW, activity, shareObjType, share_media, shareContent, share_appWebSite, shareImageUrl);
	}

	/**
	 * 分享(有对话框)
	 * 
	 * @param activity
	 * @param shareObjType
	 * @param share_media
	 * @param shareContent
	 * @param share_appWebSite
	 * @param shareImageUrl
	 * @param shareImage
	 */
	public static void shareInedit(Activity activity, String shareObjType, SHARE_MEDIA share_media,
			String shareContent, String share_appWebSite, String shareImageUrl, Bitmap shareImage) {

		share(SHARE_METHOD_INVIEW, activity, shareObjType, share_media, shareContent, share_appWebSite, shareImageUrl,
				shareImage);
	}

	/**
	 * 分享
	 * 
	 * @param shareMethod
	 * @param activity
	 * @param shareObjType
	 * @param share_media
	 * @param shareContent
	 * @param share_appWebSite
	 * @param shareImageUrl
	 */
	private static void share(final int shareMethod, final Activity activity, final String shareObjType,
			final SHARE_MEDIA share_media, String shareContent, String share_appWebSite, String shareImageUrl) {
		// Defaults the bitmap to null, so the image comes from shareImageUrl.
		share(shareMethod, activity, shareObjType, share_media, shareContent, share_appWebSite, shareImageUrl, null);
	}

	/**
	 * 分享
	 * 
	 * @param shareMethod
	 * @param activity
	 * @param shareObjType
	 * @param share_media
	 * @param shareContent
	 * @param share_appWebSite
	 * @param shareImageUrl
	 * @param shareBitmap
	 */
	private static void share(final int shareMethod, final Activity activity, final String shareObjType,
			final SHARE_MEDIA share_media, String shareContent, String share_appWebSite, String shareImageUrl,
			Bitmap shareBitmap) {
		final UMSocialService shareController = getShareController(activity);
		// The link goes on its own line after the text, so content A and site B become A, a
		// newline, then B. A null argument is appended as the text null by string concatenation.
		shareContent = shareContent + "\n" + share_appWebSite;
		shareController.setShareContent(shareContent);

		// When both are given, the bitmap takes precedence over the URL.
		if (null != shareBitmap) {
			shareController.setShareMedia(new UMImage(activity, shareBitmap));
		} else {
			shareController.setShareMedia(new UMImage(activity, shareImageUrl));
		}

		SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

			public void onStart() {
				// Only Sina and Tencent start a timed event, with a key such as programme-weibo;
				// onComplete ends the same key.
				if (SHARE_MEDIA.SINA == share_media) {
					AnalysisHelper.onEventBegin(activity, activity.getClass(), shareObjType + "-"
							+ ShareHelper.SHARE_TOTYPE_WEIBO);
				} else if (SHARE_MEDIA.TENCENT == share_media) {
					AnalysisHelper.onEventBegin(activity, activity.getClass(), shareObjType + "-"
							+ ShareHelper.SHARE_TOTYPE_TENWB);
				}
			}

			@Override
			public void onComplete(SHARE_MEDIA media, int eCode, SocializeEntity entity) {
				AnalysisHelper.onEvent(activity, activity.getClass(), "share_success");

				// Only status code 200 counts as success. The channel here comes from the media
				// reported by the callback, not from share_media. For other media, nothing is
				// recorded beyond share_success.
				boolean succ = eCode == 200;
				int succInt = (succ ? 1 : 0);
				if (SHARE_MEDIA.SINA == media) {
					AnalysisHelper.onShareEvent(activity, shareObjType, ShareHelper.SHARE_TOTYPE_WEIBO, succInt);
					AnalysisHelper.onEventEnd(activity, activity.getClass(), shareObjType + "-"
							+ ShareHelper.SHARE_TOTYPE_WEIBO, succInt);
				} else if (SHARE_MEDIA.TENCENT == media) {
					AnalysisHelper.onShareEvent(activity, shareObjType, ShareHelper.SHARE_TOTYPE_TENWB, succInt);
					AnalysisHelper.onEventEnd(activity, activity.getClass(), shareObjType + "-"
							+ ShareHelper.SHARE_TOTYPE_TENWB, succInt);
				}

			}
		};

		// Dispatches on the selector once the content, media and listener are in place.
		switch (shareMethod) {
		case SHARE_METHOD_NOEDIT:
			shareController.directShare(activity, share_media, snsPostListener);
			break;
		case SHARE_METHOD_INVIEW:
			shareController.postShare(activity, share_media, snsPostListener);
			break;
		default:
			break;
		}

	}

}
