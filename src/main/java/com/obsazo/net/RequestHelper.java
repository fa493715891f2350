/*
 * Builds every server request from the server address in preferences plus a path. The login
 * arguments userid and logintoken go ahead of each endpoint's own arguments, and the request is
 * sent one of three ways. get runs on the caller's thread through HttpHelper and returns the reply
 * text or null; getAsyn hands the URL to OkHttpClientManager; postFile sends the endpoint
 * arguments and an optional file as a multipart body. The payment, share and page methods only
 * build URLs and send nothing.
 */
package com.obsazo.net;

import android.content.Context;
import android.net.Uri;

import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ui.model.SocialItem;
import com.obsazo.ui.model.UserItem;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.melviria.common.model.KeyVal;
import mobi.melviria.common.net.HttpHelper;
import mobi.melviria.common.util.ListUtil;
import mobi.melviria.common.util.Logggz;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 服务器接口: 地址为 服务器 + "/melviria/xxx.php", 参数为基本参数加各接口的参数.
 * 同步的方法须在后台线程调用, 返回服务器应答的 json 文本, 请求失败时返回 null;
 * 带 ResultCallback 的方法异步发送, 在主线程回调.
 */
public class RequestHelper {

	/**
	 * One logger for the class; get, getAsyn and postFile write to it at verbose level.
	 */
	private static Logggz sLogggz = new Logggz(RequestHelper.class);

	/** 服务器地址的设置: SharedPreferences "settings" 的 "server", 如 http://127.0.0.1:8090 */
	public static final String PREFS_SETTINGS = "settings";
	/**
	 * getServer reads this key under PREFS_SETTINGS, so anything that writes the address must use
	 * the same file name and key.
	 */
	public static final String KEY_SERVER = "server";

	/**
	 * 服务器地址, 其他通道(web socket、socket、时间服务器)也由它得出主机
	 */
	public static String getServer() {
		// Read from preferences on every call, so a newly saved server applies to the next URL
		// built.
		return GlobalApplication.getInstance()
				.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE)
				.getString(KEY_SERVER, "");
	}

	/**
	 * 服务器的主机名, 其他通道连到这台主机
	 */
	public static String getServerHost() {
		return Uri.parse(getServer()).getHost();
	}

	/**
	 * 完整地址; withBaseArgs 时带上基本参数
	 */
	public static String $getFullUrl(String reqpath, boolean withBaseArgs) {
		String url = getServer() + reqpath;
		if (withBaseArgs) {
			// In this file only getUploadFilePartUrl passes true; getUrl passes false and adds the
			// base arguments itself, so they appear once.
			url += "?" + ListUtil.listToString($getBaseArgs(GlobalApplication.getInstance()));
		}
		return url;
	}

	/**
	 * 基本参数: 登录用户的 id 和 session, 未登录时 userid 为 0
	 */
	public static List<KeyVal> $getBaseArgs(Context ctx) {
		// A new list is made on each call, so getUrl can append to it without touching shared
		// state.
		List<KeyVal> lstKeyVal = new ArrayList<KeyVal>();
		UserItem user = GlobalCurrentData.getLogin();
		// With no login, the user is sent as userid 0.
		lstKeyVal.add(new KeyVal("userid", user != null ? "" + user.id : "0"));
		lstKeyVal.add(new KeyVal("logintoken", user != null ? user.session : ""));
		return lstKeyVal;
	}

	private static KeyVal kv(String key, Object val) {
		// Any value becomes text through String.valueOf: 12L gives "12" and true gives "true",
		// which is why callers map booleans to 1 or 0 first. A null value stays null.
		return new KeyVal(key, val == null ? null : String.valueOf(val));
	}

	private static String getUrl(Context ctx, String reqpath, KeyVal... args) {
		// The order is userid, then logintoken, then the endpoint arguments in the order given.
		List<KeyVal> lstKeyVal = $getBaseArgs(ctx);
		lstKeyVal.addAll(Arrays.asList(args));
		// With false, $getFullUrl supplies only the server and the path, so the base arguments are
		// joined in exactly once, together with the rest.
		return $getFullUrl(reqpath, false) + "?" + ListUtil.listToString(lstKeyVal);
	}

	private static String get(Context ctx, String reqpath, KeyVal... args) {
		// Only the path is logged before sending, not the full URL with its arguments; the reply
		// text is logged afterwards.
		String requrl = getUrl(ctx, reqpath, args);
		sLogggz.v("req:" + reqpath);
		try {
			String rsp = HttpHelper.get(requrl);
			sLogggz.v("rsp:" + rsp);
			return rsp;
		} catch (Exception ex) {
			// Any exception, from the network or elsewhere, ends as a null return, so every
			// synchronous caller must handle null before parsing.
			Logggz.printStackTrace(ex);
			return null;
		}
	}

	private static void getAsyn(Context ctx, String reqpath, OkHttpClientManager.ResultCallback<String> callback, KeyVal... args) {
		// The URL is built on the calling thread; the request itself runs on OkHttp's thread, so
		// any thread may call this.
		String requrl = getUrl(ctx, reqpath, args);
		sLogggz.v("req:" + reqpath);
		// Returns at once; success and failure both reach the callback on the main thread.
		OkHttpClientManager.getInstance().getAsyn(requrl, callback);
	}

	/**
	 * 以 multipart 发送 file(可为 null)和参数
	 */
	private static String postFile(Context ctx, String reqpath, String fileKey, File file, KeyVal... args) {
		// getUrl gets no endpoint arguments here, so the query holds only the base arguments and
		// the rest go in the body.
		String requrl = getUrl(ctx, reqpath);
		sLogggz.v("req:" + reqpath);
		try {
			MultipartEntity entity = HttpHelper.getMultipartEntity();
			for (KeyVal arg : args) {
				// Each argument becomes a UTF-8 text part; a null value is sent as an empty part
				// rather than skipped.
				entity.addPart(arg.key, new StringBody(arg.val == null ? "" : arg.val, Charset.forName("UTF-8")));
			}
			// With a null file the body holds only the text parts, as when startLive is given no
			// head image.
			if (file != null) {
				entity.addPart(fileKey, new FileBody(file));
			}
			// Returns the reply text from HttpHelper.post; as with get, any failure returns null.
			return HttpHelper.post(requrl, entity);
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
			return null;
		}
	}

	// ---------- 首页、节目、直播列表 ----------

	public static void requestHomePage(Context ctx, int page, OkHttpClientManager.ResultCallback<String> callback) {
		// The page number is sent as its decimal text, so page 3 goes out as "3".
		getAsyn(ctx, "/melviria/gethomepage.php", callback, kv("page", page));
	}

	public static String getBannerList(Context ctx) {
		// The blocking version of the callback method below; both call the same path.
		return get(ctx, "/melviria/getbannerlist.php");
	}

	public static void getBannerList(Context ctx, OkHttpClientManager.ResultCallback<String> callback) {
		// Asynchronous version: the reply goes to the callback instead of being returned.
		getAsyn(ctx, "/melviria/getbannerlist.php", callback);
	}

	public static String getBannerSingleOnLive(Context ctx, int bannerid, int liveid) {
		// bannerid and liveid are both sent as decimal text after the base arguments.
		return get(ctx, "/melviria/getbannersingleonlive.php", kv("bannerid", bannerid), kv("liveid", liveid));
	}

	/** 与 RequestVolleyHelper.reqHomeItemList 同一接口 */
	public static String getHomeItemList(Context ctx, int page) {
		return get(ctx, "/melviria/getprogrammeinfo.php", kv("page", page));
	}

	public static String getPreviewLive(Context ctx, String page) {
		// The page arrives already as text and is passed on unchanged.
		return get(ctx, "/melviria/getpreviewlive.php", kv("page", page));
	}

	public static String getLiveendList(Context ctx, int page) {
		return get(ctx, "/melviria/getliveendlist.php", kv("page", page));
	}

	public static String getAllPrograms(Context ctx, int page) {
		return get(ctx, "/melviria/getallprograms.php", kv("page", page));
	}

	public static String getQueryDayCoins(Context ctx) {
		// No endpoint arguments; only the base arguments identify the user.
		return get(ctx, "/melviria/querydaycoins.php");
	}

	public static String getWelcome(Context ctx, long id) {
		return get(ctx, "/melviria/getwelcome.php", kv("id", id));
	}

	public static String getMessageList(Context ctx, boolean isread, int page, String bannertimestamp) {
		// isread is sent as 1 or 0, not as true or false.
		return get(ctx, "/melviria/getmessagelist.php", kv("isread", isread ? 1 : 0), kv("page", page),
				kv("bannertimestamp", bannertimestamp));
	}

	public static String getProgrammeDetailsList(Context ctx, int programmeid) {
		return get(ctx, "/melviria/getprogrammedetails.php", kv("programmeid", programmeid));
	}

	public static String getProgrammeSpacialList(Context ctx, int programmeid, int page) {
		return get(ctx, "/melviria/getprogrammespacial.php", kv("programmeid", programmeid), kv("page", page));
	}

	public static String getProgrammeCommentList(Context ctx, int programmeid, int page) {
		return get(ctx, "/melviria/getprogrammecommentlist.php", kv("programmeid", programmeid), kv("page", page));
	}

	public static String getProgrammeCommentAppend(Context ctx, int programmeid, String content) {
		// The comment text travels as a query argument of a GET, like every argument sent through
		// get.
		return get(ctx, "/melviria/programmecommentappend.php", kv("programmeid", programmeid), kv("content", content));
	}

	public static String getProgrammeToLivePreInfo(Context ctx, int programmeid) {
		return get(ctx, "/melviria/getprogrammetolivepre.php", kv("programmeid", programmeid));
	}

	public static String getEndPage(Context ctx, int programmeid) {
		return get(ctx, "/melviria/getendpage.php", kv("programmeid", programmeid));
	}

	// ---------- 发现、搜索、排行 ----------

	public static String getDiscover(Context ctx, int page) {
		return get(ctx, "/melviria/getdiscover.php", kv("page", page));
	}

	public static String getDiscoverRank(Context ctx, String keyword) {
		return get(ctx, "/melviria/getdiscoverrank.php", kv("keyword", keyword));
	}

	public static String getDiscoverTopic(Context ctx) {
		return get(ctx, "/melviria/getdiscovertopic.php");
	}

	public static String getSearchRecommend(Context ctx) {
		return get(ctx, "/melviria/getsearchrecommend.php");
	}

	public static String getSearchContent(Context ctx, String keyword, String page) {
		// keyword and page are both already text and go out unchanged.
		return get(ctx, "/melviria/getsearchcontent.php", kv("keyword", keyword), kv("page", page));
	}

	public static String getSearchStar(Context ctx, String keyword, String page) {
		return get(ctx, "/melviria/getsearchstar.php", kv("keyword", keyword), kv("page", page));
	}

	public static String getRankList(Context ctx, String keyword, String page) {
		return get(ctx, "/melviria/getranklist.php", kv("keyword", keyword), kv("page", page));
	}

	// ---------- 明星、关注、动态 ----------

	public static String getStarList(Context ctx, String keyword, int page) {
		return get(ctx, "/melviria/getstarlist.php", kv("keyword", keyword), kv("page", page));
	}

	public static String getStarDetails(Context ctx, long starid) {
		// starid is a long here but a String in getStarIntroInfo; kv produces the same text for
		// either.
		return get(ctx, "/melviria/getstardetails.php", kv("starid", starid));
	}

	public static String getStarIntroInfo(Context ctx, String starid) {
		return get(ctx, "/melviria/getstarintroinfo.php", kv("starid", starid));
	}

	public static String getStarGoodsList(Context ctx, long starid, int page) {
		return get(ctx, "/melviria/getstargoodslist.php", kv("starid", starid), kv("page", page));
	}

	public static String getStarWishList(Context ctx, long starid, int page) {
		return get(ctx, "/melviria/getstarwishlist.php", kv("starid", starid), kv("page", page));
	}

	/** isfollowed 为要达到的状态(调用方已先改好): 1 关注, 0 取消 */
	public static String getFollowStar(Context ctx, long starid, boolean isfollowed) {
		return get(ctx, "/melviria/followstar.php", kv("starid", starid), kv("isfollowed", isfollowed ? 1 : 0));
	}

	/** op: 1 关注, 0 取消 */
	public static String reqFollow(Context ctx, String starid, String uid, int op) {
		return get(ctx, "/melviria/follow.php", kv("starid", starid), kv("uid", uid), kv("op", op));
	}

	public static String reqMyAttention(Context ctx, String uid, String page) {
		return get(ctx, "/melviria/myattention.php", kv("uid", uid), kv("page", page));
	}

	public static String reqStarAttention(Context ctx, String starid, String uid, String page) {
		return get(ctx, "/melviria/starattention.php", kv("starid", starid), kv("uid", uid), kv("page", page));
	}

	public static String reqFansList(Context ctx, String starid, String page) {
		return get(ctx, "/melviria/getfanslist.php", kv("starid", starid), kv("page", page));
	}

	public static String getFollowers(Context ctx, int page) {
		return get(ctx, "/melviria/getfollowers.php", kv("page", page));
	}

	public static String getFollowing(Context ctx, int page) {
		return get(ctx, "/melviria/getfollowing.php", kv("page", page));
	}

	public static void getFeedList(Context ctx, String page, String starid, OkHttpClientManager.ResultCallback<String> callback) {
		// The callback version sends only page and starid; the blocking version below also sends
		// sort.
		getAsyn(ctx, "/melviria/getfeedlist.php", callback, kv("page", page), kv("starid", starid));
	}

	public static String getFeedList(Context ctx, String page, String starid, int sort) {
		return get(ctx, "/melviria/getfeedlist.php", kv("page", page), kv("starid", starid), kv("sort", sort));
	}

	public static String addFeedSupport(Context ctx, int feedid) {
		return get(ctx, "/melviria/addfeedsupport.php", kv("feedid", feedid));
	}

	public static String getCommentList(Context ctx, int feedid, int page) {
		return get(ctx, "/melviria/getfeedcommentlist.php", kv("feedid", feedid), kv("page", page));
	}

	public static String addFeedComment(Context ctx, int feedid, int uid, String content) {
		// uid is sent beside the base userid as a separate argument.
		return get(ctx, "/melviria/addfeedcomment.php", kv("feedid", feedid), kv("uid", uid), kv("content", content));
	}

	public static String applyStar(Context ctx, int bannerid) {
		return get(ctx, "/melviria/applystar.php", kv("bannerid", bannerid));
	}

	// ---------- 商品、心愿、订单 ----------

	public static String getGoodsList(Context ctx, int channelid, int page) {
		return get(ctx, "/melviria/getgoodslist.php", kv("channelid", channelid), kv("page", page));
	}

	public static String getGoodsDetails(Context ctx, long goodsid) {
		return get(ctx, "/melviria/getgoodsdetails.php", kv("goodsid", goodsid));
	}

	public static String getGoodsCommentList(Context ctx, long goodsid, int page) {
		return get(ctx, "/melviria/getgoodscommentlist.php", kv("goodsid", goodsid), kv("page", page));
	}

	public static String getPublishGoodsComment(Context ctx, long goodsid, String content) {
		return get(ctx, "/melviria/publishgoodscomment.php", kv("goodsid", goodsid), kv("content", content));
	}

	/** subscribe 为当前是否已订阅 */
	public static String getGoodsSubscribetails(Context ctx, long goodsid, boolean subscribe) {
		return get(ctx, "/melviria/goodssubscribe.php", kv("goodsid", goodsid), kv("subscribe", subscribe ? 1 : 0));
	}

	public static String getDiggWish(Context ctx, long wishid, boolean like) {
		// like is sent as 1 when true and as 0 otherwise.
		return get(ctx, "/melviria/diggwish.php", kv("wishid", wishid), kv("like", like ? 1 : 0));
	}

	/** 许愿: actorid 为达人, wishdate 为 yyyy-MM-dd 或 ""(不限) */
	public static String getPublishWish(Context ctx, long actorid, String summary, int price, String wishdate) {
		return get(ctx, "/melviria/wishpublish.php", kv("actorid", actorid), kv("summary", summary), kv("price", price),
				kv("wishdate", wishdate));
	}

	public static String getOrderList(Context ctx, int filter, int page) {
		return get(ctx, "/melviria/getorderlist.php", kv("filter", filter), kv("page", page));
	}

	public static String getOrderDetails(Context ctx, long orderid) {
		return get(ctx, "/melviria/getorderdetails.php", kv("orderid", orderid));
	}

	public static String getOrderCreate(Context ctx, long uid, int goodsid, int count, int amounts, String remark,
			String mail, String address, String contact, String telphone, String leadtime) {
		// All ten order fields go into the query string after the base arguments, in this order;
		// null fields reach ListUtil as null.
		return get(ctx, "/melviria/ordercreate.php", kv("uid", uid), kv("goodsid", goodsid), kv("count", count),
				kv("amounts", amounts), kv("remark", remark), kv("mail", mail), kv("address", address),
				kv("contact", contact), kv("telphone", telphone), kv("leadtime", leadtime));
	}

	public static String getOrderCancel(Context ctx, long orderid) {
		return get(ctx, "/melviria/ordercancel.php", kv("orderid", orderid));
	}

	public static String getOrderReason(Context ctx, long orderid, String reason) {
		return get(ctx, "/melviria/orderreason.php", kv("orderid", orderid), kv("reason", reason));
	}

	public static String getOrderPayment(Context ctx, long orderid, int paymethod, String outtradeno) {
		return get(ctx, "/melviria/orderpayment.php", kv("orderid", orderid), kv("paymethod", paymethod),
				kv("outtradeno", outtradeno));
	}

	/** 完成订单: 已上传的媒体文件(及视频的首帧照片)以 md5 和扩展名指明, tracks 为时长(毫秒) */
	public static String getOrderFinish(Context ctx, long orderid, String media_md5, String media_ext,
			String image_md5, String image_ext, long tracks) {
		return get(ctx, "/melviria/orderfinish.php", kv("orderid", orderid), kv("media_md5", media_md5),
				kv("media_ext", media_ext), kv("image_md5", image_md5), kv("image_ext", image_ext),
				kv("tracks", tracks));
	}

	// ---------- 支付页面地址 ----------

	public static String getPayWapAliUrl(Context ctx, String outtradeno, String subject, int totalfee) {
		// Builds the URL of a payment web page without requesting it: the base arguments come
		// first, then out_trade_no, subject and total_fee.
		return getUrl(ctx, "/pay/alipay_wap.php", kv("out_trade_no", outtradeno), kv("subject", subject),
				kv("total_fee", totalfee));
	}

	public static String getPayWapTenUrl(Context ctx, String outtradeno, String subject, int totalfee) {
		return getUrl(ctx, "/tenpay/pay.php", kv("out_trade_no", outtradeno), kv("subject", subject),
				kv("total_fee", totalfee));
	}

	/**
	 * Same arguments as getPayWapAliUrl; only the path differs, here for live goods.
	 */
	public static String livePayWapAliUrl(Context ctx, String outtradeno, String subject, int totalfee) {
		return getUrl(ctx, "/payxts_diamonds/alipay_wap.php", kv("out_trade_no", outtradeno), kv("subject", subject),
				kv("total_fee", totalfee));
	}

	public static String livePayWapTenUrl(Context ctx, String outtradeno, String subject, int totalfee) {
		return getUrl(ctx, "/tenpayxts/pay.php", kv("out_trade_no", outtradeno), kv("subject", subject),
				kv("total_fee", totalfee));
	}

	/**
	 * LivePurchaseActivity sets this as the notify URL of a live order, so it carries the base
	 * arguments of the user who is paying.
	 */
	public static String getPayWapAliCallbackUrl(Context ctx) {
		return getUrl(ctx, "/pay/alipay_notify.php");
	}

	public static String getPayAppAliAsyncCallbackUrl(Context ctx, String outtradeno) {
		// The trade number is added to the base arguments, so the callback URL names its order.
		return getUrl(ctx, "/pay/alipay_app_notify.php", kv("out_trade_no", outtradeno));
	}

	// ---------- 其他页面地址 ----------

	public static String getAgreement() {
		// Static pages take no base arguments, so the URL is the same for every user.
		return $getFullUrl("/melviria/agreement.php", false);
	}

	public static String getHelp() {
		return $getFullUrl("/melviria/help.php", false);
	}

	public static String getShareUrl(Context ctx, String totype, String type, long id, long actorid) {
		// Only these four arguments follow the "?", with no login data, so the link does not carry
		// the user's token.
		return $getFullUrl("/melviria/share.php", false) + "?" + ListUtil.listToString(Arrays.asList(
				kv("totype", totype), kv("type", type), kv("id", id), kv("actorid", actorid)));
	}

	// ---------- 账号 ----------

	public static String getUserLoginNew(Context ctx, String username, String password) {
		// Before login, the base arguments still lead the query, with userid 0.
		return get(ctx, "/melviria/login.php", kv("username", username), kv("password", password));
	}

	public static String getUserLogout(Context ctx) {
		// Sends only the base arguments, so userid and logintoken are all the server receives.
		return get(ctx, "/melviria/logout.php");
	}

	public static String requestCode(Context ctx, String phone) {
		return get(ctx, "/melviria/requestcode.php", kv("phone", phone));
	}

	public static String checkCode(Context ctx, String phone, String code) {
		return get(ctx, "/melviria/checkcode.php", kv("phone", phone), kv("code", code));
	}

	public static String checkPhone(Context ctx, String phone) {
		return get(ctx, "/melviria/checkphone.php", kv("phone", phone));
	}

	public static String register(Context ctx, String phone, String code, String nick, String password, String invitecode) {
		// Five fields follow the base arguments; invitecode may be null, and kv keeps it as null.
		return get(ctx, "/melviria/register.php", kv("phone", phone), kv("code", code), kv("nick", nick),
				kv("password", password), kv("invitecode", invitecode));
	}

	public static String findPwd(Context ctx, String phone, String password, String code) {
		return get(ctx, "/melviria/findpwd.php", kv("phone", phone), kv("password", password), kv("code", code));
	}

	public static String getUserMdfPwd(Context ctx, String oldpassword, String password) {
		return get(ctx, "/melviria/usermdfpwd.php", kv("oldpassword", oldpassword), kv("password", password));
	}

	public static String getUserMdfInf(Context ctx, String nick, boolean isMale) {
		// This overload, the next one and setUserNick all call usermdfinf.php, each sending only
		// the fields it sets; isMale maps to gender 1, and to 0 otherwise.
		return get(ctx, "/melviria/usermdfinf.php", kv("nick", nick), kv("gender", isMale ? 1 : 0));
	}

	public static String getUserMdfInf(Context ctx, int gender, long birthday) {
		// Here gender is the int itself and birthday is a long, both sent as decimal text.
		return get(ctx, "/melviria/usermdfinf.php", kv("gender", gender), kv("birthday", birthday));
	}

	public static String setUserNick(Context ctx, String nick) {
		// Sends nick alone to the same endpoint.
		return get(ctx, "/melviria/usermdfinf.php", kv("nick", nick));
	}

	public static String getUserMdfExp(Context ctx, String address, String contact, String telphone, String leadtime) {
		return get(ctx, "/melviria/usermdfexp.php", kv("address", address), kv("contact", contact),
				kv("telphone", telphone), kv("leadtime", leadtime));
	}

	public static String getEditUserInfo(Context ctx, String uid, String remark, String left_nick, String right_nick) {
		return get(ctx, "/melviria/edituserinfo.php", kv("uid", uid), kv("remark", remark), kv("left_nick", left_nick),
				kv("right_nick", right_nick));
	}

	public static String setAccount(Context ctx, String account, String uid, String password) {
		return get(ctx, "/melviria/setaccount.php", kv("account", account), kv("uid", uid), kv("password", password));
	}

	public static String getSetUserHead(Context ctx, File head) {
		// The head file is the only body part; the base arguments go in the query.
		return postFile(ctx, "/melviria/setuserhead.php", "head", head);
	}

	private static KeyVal[] socialArgs(SocialItem socialItem, KeyVal... args) {
		// Without a social account the extra arguments are returned as given; otherwise the eight
		// social fields come first, then the extras.
		if (socialItem == null) {
			return args;
		}
		List<KeyVal> lstKeyVal = new ArrayList<KeyVal>(Arrays.asList(kv("socialtype", socialItem.getSocialTypeId()),
				kv("socialuid", socialItem.getUid()), kv("unionid", socialItem.getUnionid()),
				kv("access_token", socialItem.getAccess_token()), kv("screen_name", socialItem.getScreen_name()),
				kv("profile_image_url", socialItem.getProfile_image_url()), kv("gender", socialItem.getGender()),
				kv("verified", socialItem.getVerified())));
		lstKeyVal.addAll(Arrays.asList(args));
		// Converted back to an array to fit the varargs of get.
		return lstKeyVal.toArray(new KeyVal[0]);
	}

	public static String getIfSocialBinded(Context ctx, SocialItem socialItem) {
		// With a null socialItem, only the base arguments are sent.
		return get(ctx, "/melviria/ifsocialbinded.php", socialArgs(socialItem));
	}

	public static String getCreateBinded(Context ctx, SocialItem socialItem, String phone, String code) {
		// phone and code follow the social fields, so the order runs socialtype through verified,
		// then phone, then code.
		return get(ctx, "/melviria/createbinded.php", socialArgs(socialItem, kv("phone", phone), kv("code", code)));
	}

	public static String getCreateBinded(Context ctx, SocialItem socialItem, String phone, String code, String invitecode) {
		// Same endpoint as the overload above, with invitecode added after phone and code.
		return get(ctx, "/melviria/createbinded.php", socialArgs(socialItem, kv("phone", phone), kv("code", code),
				kv("invitecode", invitecode)));
	}

	public static void loginQQIM(Context ctx, long uid, OkHttpClientManager.ResultCallback<String> callback) {
		// Asynchronous; uid here is its own argument, apart from the base userid.
		getAsyn(ctx, "/melviria/loginqqim.php", callback, kv("uid", uid));
	}

	public static void getDayLogin(Context ctx, int type, OkHttpClientManager.ResultCallback<String> callback) {
		getAsyn(ctx, "/melviria/daylogin.php", callback, kv("type", type));
	}

	public static String getDynamicInfo(Context ctx) {
		return get(ctx, "/melviria/getdynamicinfo.php");
	}

	public static void getDynamicInfo(Context ctx, OkHttpClientManager.ResultCallback<String> callback) {
		getAsyn(ctx, "/melviria/getdynamicinfo.php", callback);
	}

	// ---------- 直播间 ----------

	public static String requestLive(Context ctx, String liveid) {
		return get(ctx, "/melviria/requestlive.php", kv("liveid", liveid));
	}

	public static String leaveLive(Context ctx, String programmeid) {
		return get(ctx, "/melviria/leavelive.php", kv("programmeid", programmeid));
	}

	public static String findLive(Context ctx, String uid) {
		return get(ctx, "/melviria/findlive.php", kv("uid", uid));
	}

	public static void findLive(Context ctx, OkHttpClientManager.ResultCallback<String> callback) {
		getAsyn(ctx, "/melviria/findlive.php", callback);
	}

	public static String startLive(Context ctx, String uid, File head, String time, String livename) {
		// The head image is the file part, while uid, time and livename are text parts of the
		// body.
		return postFile(ctx, "/melviria/startlive.php", "head", head, kv("uid", uid), kv("time", time),
				kv("livename", livename));
	}

	public static String startLive(Context ctx, String uid, File head, int time, String livename) {
		// The int time becomes its decimal text, so 30 becomes "30", then follows the String
		// version.
		return startLive(ctx, uid, head, "" + time, livename);
	}

	public static String getSpeedUrl(Context ctx) {
		return get(ctx, "/melviria/getspeedurl.php");
	}

	public static String postTestSpeed(Context ctx, long max, long min, long ave) {
		// max, min and ave go out as three decimal numbers: 120, 80 and 100 become "120", "80" and
		// "100".
		return get(ctx, "/melviria/posttestspeed.php", kv("max", max), kv("min", min), kv("ave", ave));
	}

	public static String liveGetStamina(Context ctx) {
		return get(ctx, "/melviria/livegetstamina.php");
	}

	public static String liveGoodsList(Context ctx, int liveid) {
		return get(ctx, "/melviria/livegoodslist.php", kv("liveid", liveid));
	}

	public static String liveGoodsListPre(Context ctx, int liveid, int programmeid) {
		// Differs from liveGoodsList by also sending programmeid; both a blocking and a callback
		// version exist.
		return get(ctx, "/melviria/livegoodslistpre.php", kv("liveid", liveid), kv("programmeid", programmeid));
	}

	public static void liveGoodsListPre(Context ctx, int liveid, int programmeid,
			OkHttpClientManager.ResultCallback<String> callback) {
		getAsyn(ctx, "/melviria/livegoodslistpre.php", callback, kv("liveid", liveid), kv("programmeid", programmeid));
	}

	/** 直播商品下单; data holds the order's paymentNo. */
	public static String liveOrderCreate(Context ctx, int liveid, int programmeid, int goodsid) {
		// Called on a background thread from LivePurchaseActivity's order task, which parses the
		// reply into a LiveOrder.
		return get(ctx, "/melviria/liveordercreate.php", kv("liveid", liveid), kv("programmeid", programmeid),
				kv("goodsid", goodsid));
	}

	public static String getPresentList(Context ctx) {
		return get(ctx, "/melviria/getpresentlist.php");
	}

	public static void getPresentAnimUpdata(Context ctx, OkHttpClientManager.ResultCallback<String> callback, int version) {
		getAsyn(ctx, "/melviria/presentanimupdata.php", callback, kv("version", version));
	}

	public static void getPriseIconUpdata(Context ctx, OkHttpClientManager.ResultCallback<String> callback, int version) {
		// Same pattern as getPresentAnimUpdata, with version as the only added argument.
		getAsyn(ctx, "/melviria/priseiconupdata.php", callback, kv("version", version));
	}

	public static void getNamingStatus(Context ctx, String starid, int liveid, int programmeid,
			OkHttpClientManager.ResultCallback<String> callback) {
		getAsyn(ctx, "/melviria/getnamingstatus.php", callback, kv("starid", starid), kv("liveid", liveid),
				kv("programmeid", programmeid));
	}

	public static void reqNamingChange(Context ctx, String starid, int liveid, int programmeid, int titletype,
			String content, int price, OkHttpClientManager.ResultCallback<String> callback) {
		// Six arguments follow the base ones; price is an int, so it goes out as whole-number
		// text.
		getAsyn(ctx, "/melviria/namingchange.php", callback, kv("starid", starid), kv("liveid", liveid),
				kv("programmeid", programmeid), kv("titletype", titletype), kv("content", content), kv("price", price));
	}

	public static void getNowFlowerRank(Context ctx, String starid, String programmeid, String page,
			OkHttpClientManager.ResultCallback<String> callback) {
		// page and programmeid are already text here and are sent as given.
		getAsyn(ctx, "/melviria/getnowflowerrank.php", callback, kv("starid", starid), kv("programmeid", programmeid),
				kv("page", page));
	}

	public static String reqFlowersTop(Context ctx, String starid, String page) {
		return get(ctx, "/melviria/flowerstop.php", kv("starid", starid), kv("page", page));
	}

	public static void reqFlowersTop(Context ctx, String starid, String page,
			OkHttpClientManager.ResultCallback<String> callback) {
		getAsyn(ctx, "/melviria/flowerstop.php", callback, kv("starid", starid), kv("page", page));
	}

	/** type: 0 直播, 2 点播 */
	public static void reqFeedInfo(Context ctx, int programmeid, int totaltime, int type,
			OkHttpClientManager.ResultCallback<String> callback) {
		getAsyn(ctx, "/melviria/feedinfo.php", callback, kv("programmeid", programmeid), kv("totaltime", totaltime),
				kv("type", type));
	}

	// ---------- 分片上传 ----------

	public static String getUploadFileInfo(Context ctx, String file_md5, long file_size, String file_ext) {
		// file_size is a long, so sizes above 2^31 bytes fit without overflow.
		return get(ctx, "/melviria/uploadfileinfo.php", kv("file_md5", file_md5), kv("file_size", file_size),
				kv("file_ext", file_ext));
	}

	public static String getUploadFilePartUrl() {
		// The returned URL already has the base arguments in its query, so whoever posts the parts
		// to it adds only each part's own data.
		return $getFullUrl("/melviria/uploadfilepart.php", true);
	}
}
