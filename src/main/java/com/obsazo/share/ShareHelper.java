/*
 * Offers a share menu for a goods item, a star page or a programme, and carries out the share the
 * user picks. Each public share method logs a click and shows an alert built from the
 * share_alert_items array. On selection it either hands a hint, a server-built share link and an
 * image to UMSocialHelper for the two microblog targets, or builds a webpage message for the
 * WeChat friend or timeline scene. The WeChat path runs through a chain of sendMsgToWXAPI
 * overloads that fill in defaults, fetch the link for the scene, attach a thumbnail and send
 * through the application's IWXAPI. Each WeChat outcome is reported to AnalysisHelper as 1 or 0.
 */
package com.obsazo.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.MMAlert;
import com.tencent.mm.MMUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.android.R;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.ProgrammeItem;
import com.obsazo.ui.model.UstarItem;

import java.io.File;

import mobi.melviria.common.io.BitmapZoom;
import mobi.melviria.common.util.Logggz;

/**
 * 分享功能的帮助类
 */
public class ShareHelper {
	/**
	 * Channel codes: passed to RequestHelper.getShareUrl to pick the link for that channel, and to
	 * AnalysisHelper as the share target.
	 */
	public static final String SHARE_TOTYPE_WEIBO = "weibo";
	public static final String SHARE_TOTYPE_TENWB = "tenwb";
	public static final String SHARE_TOTYPE_WXSESSION = "wxscenesession";// 发送给微信朋友
	public static final String SHARE_TOTYPE_WXTIMELINE = "wxscenetimeline";// 发送到微信朋友圈

	/**
	 * Object type codes, sent with each link request and analytics event, and used by
	 * UMSocialHelper to build event keys such as goods-weibo.
	 */
	public static final String SHARE_TYPE_UWISH = "wish";
	public static final String SHARE_TYPE_ORDER = "order";
	public static final String SHARE_TYPE_GOODS = "goods";
	public static final String SHARE_TYPE_USTAR = "actor";
	public static final String SHARE_TYPE_PROGRAMME = "programme";

	/**
	 * Logs click_share and shows the share alert; all further work happens in the callback after
	 * the user picks an entry. Indexes 0 to 3 pick Sina Weibo, Tencent Weibo, WeChat friend and
	 * WeChat timeline, and any other index does nothing. Each branch catches its own exceptions
	 * and only prints them.
	 */
	public void shareGoods(final Activity context, final GoodsItem item, final String hint) {
		AnalysisHelper.onEvent(context, context.getClass(), "click_share");
		MMAlert.showAlert(context, context.getString(R.string.share_alert_title), context.getResources()
				.getStringArray(R.array.share_alert_items), null, new MMAlert.OnAlertSelectId() {
			public void onClick(int whichButton) {
				String url;
				boolean succ;
				switch (whichButton) {
				case 0:
					try {
						// For goods, the owner's id is passed as the last link parameter. The link
						// is then shown with the hint in the Umeng edit view, with viewImage as
						// the image URL.
						url = RequestHelper.getShareUrl(context, SHARE_TOTYPE_WEIBO, SHARE_TYPE_GOODS, item.id,
								item.owner.id);
						UMSocialHelper.shareInedit(context, SHARE_TYPE_GOODS, SHARE_MEDIA.SINA, hint, url,
								item.viewImage);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						url = RequestHelper.getShareUrl(context, SHARE_TOTYPE_TENWB, SHARE_TYPE_GOODS, item.id,
								item.owner.id);
						UMSocialHelper.shareInedit(context, SHARE_TYPE_GOODS, SHARE_MEDIA.TENCENT, hint, url,
								item.viewImage);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						// succ is the return value of IWXAPI.sendReq, or false if building the
						// request threw. It is reported as 1 or 0, and share_success is logged
						// only when it is true.
						succ = sendMsgToWXAPIGoods(context, SendMessageToWX.Req.WXSceneSession, item);
						AnalysisHelper.onShareEvent(context, SHARE_TYPE_GOODS, SHARE_TOTYPE_WXSESSION, succ ? 1 : 0);
						if (succ) {
							AnalysisHelper.onEvent(context, context.getClass(), "share_success");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						succ = sendMsgToWXAPIGoods(context, SendMessageToWX.Req.WXSceneTimeline, item);
						AnalysisHelper.onShareEvent(context, SHARE_TYPE_GOODS, SHARE_TOTYPE_WXTIMELINE, succ ? 1 : 0);
						if (succ) {
							AnalysisHelper.onEvent(context, context.getClass(), "share_success");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 发送商品的分享到微信 由scene决定发送到朋友或朋友圈
	 * 
	 * @param context
	 * @param scene
	 * @param item
	 */
	private boolean sendMsgToWXAPIGoods(final Activity context, final int scene, final GoodsItem item) {
		// Goes through the seven-argument overload, so the link gets actor id 0 and the thumbnail
		// can come only from the disk cache entry for viewImage.
		return sendMsgToWXAPI(context, scene, SHARE_TYPE_GOODS, item.id, item.name, item.details, item.viewImage);
	}

	/**
	 * Uses the same menu and index mapping as shareGoods. Here the star's id fills both the object
	 * parameter and the last link parameter, and backImage is the microblog image.
	 */
	public void shareUstar(final Activity context, final UstarItem item, final String hint) {
		AnalysisHelper.onEvent(context, context.getClass(), "click_share");
		MMAlert.showAlert(context, context.getString(R.string.share_alert_title), context.getResources()
				.getStringArray(R.array.share_alert_items), null, new MMAlert.OnAlertSelectId() {
			public void onClick(int whichButton) {
				String url;
				boolean succ;
				switch (whichButton) {
				case 0:
					try {
						url = RequestHelper.getShareUrl(context, SHARE_TOTYPE_WEIBO, SHARE_TYPE_USTAR, item.id,
								item.id);
						UMSocialHelper.shareInedit(context, SHARE_TYPE_USTAR, SHARE_MEDIA.SINA, hint, url,
								item.backImage);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						url = RequestHelper.getShareUrl(context, SHARE_TOTYPE_TENWB, SHARE_TYPE_USTAR, item.id,
								item.id);
						UMSocialHelper.shareInedit(context, SHARE_TYPE_USTAR, SHARE_MEDIA.TENCENT, hint, url,
								item.backImage);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						succ = sendMsgToWXAPIUstar(context, SendMessageToWX.Req.WXSceneSession, item);
						AnalysisHelper.onShareEvent(context, SHARE_TYPE_USTAR, SHARE_TOTYPE_WXSESSION, succ ? 1 : 0);
						if (succ) {
							AnalysisHelper.onEvent(context, context.getClass(), "share_success");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						succ = sendMsgToWXAPIUstar(context, SendMessageToWX.Req.WXSceneTimeline, item);
						AnalysisHelper.onShareEvent(context, SHARE_TYPE_USTAR, SHARE_TOTYPE_WXTIMELINE, succ ? 1 : 0);
						if (succ) {
							AnalysisHelper.onEvent(context, context.getClass(), "share_success");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 发送明星主页的分享到微信
	 * 
	 * @param ctx
	 * @param item
	 */
	private boolean sendMsgToWXAPIUstar(final Context ctx, final int scene, final UstarItem item) {
		// The title is the nickname followed by a fixed suffix string. The description is a fixed
		// string that does not depend on the item.
		final String title = item.nick + ctx.getString(R.string.share_wxapi_ustardetails_title_profix);
		final String description = ctx.getString(R.string.share_wxapi_ustardetails_description);
		// The URL from getHead048dp is used only to look up a cached file for the thumbnail.
		return sendMsgToWXAPI(ctx, scene, SHARE_TYPE_USTAR, item.id, title, description, item.getHead048dp());
	}

	/**
	 * Uses the same menu as shareGoods. The last link parameter is always 0, and the bitmap from
	 * getShareImage is passed on, so both targets can use it in place of the image URL.
	 */
	public void shareProgramme(final Activity context, final ProgrammeItem item, final String hint) {
		AnalysisHelper.onEvent(context, context.getClass(), "click_share");
		MMAlert.showAlert(context, context.getString(R.string.share_alert_title), context.getResources()
				.getStringArray(R.array.share_alert_items), null, new MMAlert.OnAlertSelectId() {
			public void onClick(int whichButton) {
				String url;
				boolean succ;
				switch (whichButton) {
				case 0:
					try {
						url = RequestHelper.getShareUrl(context, SHARE_TOTYPE_WEIBO, SHARE_TYPE_PROGRAMME,
								item.getProgram_id(), 0);
						UMSocialHelper.shareInedit(context, SHARE_TYPE_PROGRAMME, SHARE_MEDIA.SINA, hint, url,
								item.getImgurl(), item.getShareImage());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						url = RequestHelper.getShareUrl(context, SHARE_TOTYPE_TENWB, SHARE_TYPE_PROGRAMME,
								item.getProgram_id(), 0);
						UMSocialHelper.shareInedit(context, SHARE_TYPE_PROGRAMME, SHARE_MEDIA.TENCENT, hint, url,
								item.getImgurl(), item.getShareImage());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						succ = sendMsgToWXAPIProgramme(context, SendMessageToWX.Req.WXSceneSession, item);
						AnalysisHelper.onShareEvent(context, SHARE_TYPE_PROGRAMME, SHARE_TOTYPE_WXSESSION,
								succ ? 1 : 0);
						if (succ) {
							AnalysisHelper.onEvent(context, context.getClass(), "share_success");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						succ = sendMsgToWXAPIProgramme(context, SendMessageToWX.Req.WXSceneTimeline, item);
						AnalysisHelper.onShareEvent(context, SHARE_TYPE_PROGRAMME, SHARE_TOTYPE_WXTIMELINE,
								succ ? 1 : 0);
						if (succ) {
							AnalysisHelper.onEvent(context, context.getClass(), "share_success");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 发送节目分享到微信
	 * 
	 * @param context
	 * @param item
	 */
	private boolean sendMsgToWXAPIProgramme(final Activity context, final int scene, final ProgrammeItem item) {
		// Passes the programme's bitmap to the nine-argument overload, so a non-null getShareImage
		// takes precedence over the cached image for getImgurl.
		return sendMsgToWXAPI(context, scene, SHARE_TYPE_PROGRAMME, item.getProgram_id(), item.getName(),
				item.getDetails(), item.getImgurl(), 0, item.getShareImage());
	}

	/**
	 * 分享到微信 微博与微信的分享链接不同，需要分别请求接口，获取分享的连接地址 <br>
	 * 
	 * @param ctx
	 * @param scene
	 *            见SendMessageToWX.Req
	 * @param itemType
	 *            商品类型 不能为空或null
	 * @param itemId
	 *            商品ID
	 * @param title
	 * @param description
	 * @param imageUrl
	 * @return
	 */
	private boolean sendMsgToWXAPI(Context ctx, int scene, String itemType, long itemId, String title,
			String description, String imageUrl) {
		// The overloads fill in defaults from the right: this one adds actor id 0, the next adds a
		// null bitmap, and only the nine-argument form does the work.
		return sendMsgToWXAPI(ctx, scene, itemType, itemId, title, description, imageUrl, 0);
	}

	/**
	 * 分享到微信 <br>
	 * 微博与微信的分享链接不同，需要分别请求接口，获取分享的连接地址 <br>
	 * 
	 * @param ctx
	 * @param scene
	 *            见SendMessageToWX.Req
	 * @param itemType
	 *            商品类型 不能为空或null
	 * @param itemId
	 *            商品ID
	 * @param title
	 * @param description
	 * @param imageUrl
	 * @param actorId
	 *            传递ustar id（明星页面面版点击分享时需传递）
	 * @return
	 */
	private boolean sendMsgToWXAPI(Context ctx, int scene, String itemType, long itemId, String title,
			String description, String imageUrl, long actorId) {
		return sendMsgToWXAPI(ctx, scene, itemType, itemId, title, description, imageUrl, actorId, null);
	}

	/**
	 * 分享到微信 <br>
	 * 微博与微信的分享链接不同，需要分别请求接口，获取分享的连接地址 <br>
	 * 
	 * @param ctx
	 * @param scene
	 *            见SendMessageToWX.Req
	 * @param itemType
	 *            商品类型 不能为空或null
	 * @param itemId
	 *            商品ID
	 * @param title
	 * @param description
	 * @param imageUrl
	 * @param actorId
	 *            传递ustar id（明星页面面版点击分享时需传递）
	 * @param shareImage
	 *            分享所用缩略图
	 * @return
	 */
	private boolean sendMsgToWXAPI(Context ctx, int scene, String itemType, long itemId, String title,
			String description, String imageUrl, long actorId, Bitmap shareImage) {
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			// Any scene other than WXSceneSession gets the timeline link, so the scene value
			// decides both the link and where WeChat posts it. If building the link fails, the
			// outer catch handles it and returns false.
			webpage.webpageUrl = RequestHelper.getShareUrl(ctx,
					scene == SendMessageToWX.Req.WXSceneSession ? SHARE_TOTYPE_WXSESSION : SHARE_TOTYPE_WXTIMELINE,
					itemType, itemId, actorId);
			Logggz.e(ShareHelper.class.getName(), "sendMsgToWXAPI(webpageUrl:" + webpage.webpageUrl);
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;

			// 设置缩略图
			try {
				// A passed bitmap takes precedence and is scaled by BitmapZoom with argument 120.
				// Otherwise a thumbnail is attached only when the image loader already holds
				// imageUrl in its disk cache, and it is extracted with size arguments 120 and 120.
				// With neither, the message goes out without a thumbnail.
				if (shareImage != null) {
					final Bitmap thumbImage = BitmapZoom.zoom(shareImage, 120.0F);
					msg.setThumbImage(thumbImage);
				} else {
					final DiskCache deskcache = ImageLoader.getInstance().getDiskCache();
					if (null != deskcache) {
						File file = deskcache.get(imageUrl);
						if (file.exists()) {
							Bitmap thumbImage = MMUtils.extractThumbNail(file.getAbsolutePath(), 120, 120, true);
							msg.setThumbImage(thumbImage);
						}
					}
				}
			} catch (Exception e) {
				// Thumbnail errors are caught here rather than in the outer block, so the message
				// is still sent, just without a thumbnail.
				e.printStackTrace();
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction string is webpage followed by the current milliseconds; for example,
			// 12345 gives webpage12345. Requests sent in different milliseconds therefore get
			// distinct ids.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = scene;
			// Returns what sendReq reports; the caller turns this into the 1 or 0 in its analytics
			// event.
			return GlobalApplication.getInstance().getIWXAPI().sendReq(req);
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
	}

	private String buildTransaction(final String type) {
		// A null type yields only the millisecond count, with no prefix.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
