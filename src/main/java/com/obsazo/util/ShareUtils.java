/*
 * Shares a web link with title, description and image. WeChat friends and Moments go through the
 * WeChat SDK, while Weibo, QQ and QQ Zone go through UMSocialHelper. mEdit, fixed at construction,
 * chooses whether the Umeng path opens an edit screen first. Two helpers build share URLs through
 * RequestHelper. The share methods return nothing, so a failed WeChat send is only logged.
 */
package com.obsazo.util;

import android.app.Activity;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsazo.GlobalApplication;
import com.obsazo.net.RequestHelper;
import com.obsazo.share.UMSocialHelper;
import com.tencent.mm.MMUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

import mobi.melviria.common.util.Logggz;

/**
 * 分享到微信好友/朋友圈（微信 SDK）、微博、QQ、QQ 空间（友盟，UMSocialHelper）。
 * edit 为 true 时先打开友盟的编辑界面，否则直接发出。
 */
public class ShareUtils {

	private Activity mActivity;
	private boolean mEdit;

	/**
	 * The context must be an Activity; the cast fails otherwise.
	 */
	public ShareUtils(Context context, boolean edit) {
		mActivity = (Activity) context;
		mEdit = edit;
	}

	/**
	 * 节目或动态的分享链接：programme 类型用节目 id，其余用 id；第六个参数未用。
	 */
	public String getNewShareUrl(Context context, String programId, String toType, String type, long id,
			int unused, String userId) {
		// For "programme" the programme id is shared, otherwise id is. programId and userId must
		// be numeric strings, or Long.parseLong throws NumberFormatException.
		long itemId = "programme".equals(type) ? Long.parseLong(programId) : id;
		return RequestHelper.getShareUrl(context, toType, type, itemId, Long.parseLong(userId));
	}

	/** 用户开播的分享链接，id 同时作为作者 id */
	public String getFirstLiveShareUrl(Context context, String userId, String toType, String type) {
		long id = Long.parseLong(userId);
		// The same parsed value is passed as both the item id and the user id.
		return RequestHelper.getShareUrl(context, toType, type, id, id);
	}

	public void shareToWX(String url, String title, String imageUrl, String description) {
		sendToWX(SendMessageToWX.Req.WXSceneSession, url, title, imageUrl, description);
	}

	public void shareToWXCircle(String url, String title, String imageUrl, String description) {
		sendToWX(SendMessageToWX.Req.WXSceneTimeline, url, title, imageUrl, description);
	}

	public void shareToWB(String url, String title, String imageUrl, String description, String type) {
		// Only Weibo passes type on to UMSocialHelper; QQ and QQ Zone pass null.
		shareByUmeng(type, SHARE_MEDIA.SINA, url, title, imageUrl, description);
	}

	public void shareToQ(String url, String title, String imageUrl, String description) {
		shareByUmeng(null, SHARE_MEDIA.QQ, url, title, imageUrl, description);
	}

	public void shareToQZone(String url, String title, String imageUrl, String description) {
		shareByUmeng(null, SHARE_MEDIA.QZONE, url, title, imageUrl, description);
	}

	private void shareByUmeng(String type, SHARE_MEDIA media, String url, String title, String imageUrl,
			String description) {
		// The Umeng channels get title and description joined by one space as a single text, and
		// the link separately.
		String content = title + " " + description;
		if (mEdit) {
			UMSocialHelper.shareInedit(mActivity, type, media, content, url, imageUrl);
		} else {
			UMSocialHelper.shareNoedit(mActivity, type, media, content, url, imageUrl);
		}
	}

	/** 网页消息，缩略图取 ImageLoader 磁盘缓存里已有的图（没有就不带） */
	private boolean sendToWX(int scene, String url, String title, String imageUrl, String description) {
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			// The thumbnail has its own try, so a cache or thumbnail failure still lets the
			// message go without an image.
			try {
				DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
				// The thumbnail is attached only when the image is already cached on disk; nothing
				// is downloaded here.
				File file = diskCache == null || imageUrl == null ? null : diskCache.get(imageUrl);
				if (file != null && file.exists()) {
					// Fits the thumbnail to 120x120 before attaching it.
					msg.setThumbImage(MMUtils.extractThumbNail(file.getAbsolutePath(), 120, 120, true));
				}
			} catch (Exception e) {
				Logggz.printStackTrace(e);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds makes the transaction tag differ between sends.
			req.transaction = "webpage" + System.currentTimeMillis();
			req.message = msg;
			req.scene = scene;
			// Returns what sendReq reports, or false when building or sending throws.
			return GlobalApplication.getInstance().getIWXAPI().sendReq(req);
		} catch (Exception e) {
			Logggz.printStackTrace(e);
			return false;
		}
	}
}
