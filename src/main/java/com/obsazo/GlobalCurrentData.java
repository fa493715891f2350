/*
 * Static holder for objects handed from one screen to another, plus login and logout. The fields
 * are plain statics with no locking, and setters store references as given. Login stores the user
 * through GlobalApplication, which updates both the cache and the database, marks the login as
 * changed, and then starts MelviriaService. Logout blanks the stored session and stops the socket
 * service.
 */
package com.obsazo;

import android.content.Context;
import android.widget.Toast;

import com.alipay.android.app.AlipayOrderInfo;
import com.squareup.okhttp.Request;
import com.obsazo.net.JsonResult;
import com.obsazo.net.OkHttpClientManager;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.adapter.GoodsAdapter;
import com.obsazo.ui.model.CommentItem;
import com.obsazo.ui.model.DisplayItem;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.OrderItem;
import com.obsazo.ui.model.ProgrammeEndedItem;
import com.obsazo.ui.model.SocialItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.ui.model.UstarItem;

import java.io.File;
import java.util.List;

import mobi.melviria.common.util.Logggz;

public class GlobalCurrentData {

	static String tag = GlobalCurrentData.class.getSimpleName();

	/**
	 * Starts null; nothing in this class assigns it.
	 */
	public static String GUEST_ID = null;
	private static boolean mIsLiveStop;
	private static UserItem sUser;
	private static UstarItem sUstar;
	private static GoodsItem sGoods;
	private static OrderItem sOrder;
	private static int sDisplayItemsPosition;
	public static boolean isLiveActivityStop() {
		// Reports true only while the stop flag is set and a user is logged in, so it reads false
		// after logout even if the flag was never cleared.
		return mIsLiveStop && UserCommon.isLogged();
	}

	public static void setLiveActivityStop(boolean isLiveActivityStop) {
		GlobalCurrentData.mIsLiveStop = isLiveActivityStop;
	}

	public static UserItem getTmpUser() {
		return sUser;
	}

	public static void setTmpUser(UserItem user) {
		sUser = user;
	}
	/**
	 * Stored by reference, so later changes made through the caller's list are visible to every
	 * reader.
	 */
	private static List<DisplayItem> sDisplayItems;

	public static int getDisplayItemsPosition() {
		return sDisplayItemsPosition;
	}

	public static void setDisplayItemsPosition(int displayItemsPosition) {
		sDisplayItemsPosition = displayItemsPosition;
	}

	public static List<DisplayItem> getDisplayItems() {
		return sDisplayItems;
	}

	public static void setDisplayItems(List<DisplayItem> displayItems) {
		sDisplayItems = displayItems;
	}
	private static GoodsAdapter sGoodsAdapter;
	public static GoodsAdapter getGoodsAdapter() {
		return sGoodsAdapter;
	}

	public static void setGoodsAdapter(GoodsAdapter goodsAdapter) {
		sGoodsAdapter = goodsAdapter;
	}
	private static SocialItem sSocialItem;

	public static SocialItem getSocialItem() {
		return sSocialItem;
	}

	public static void setSocialItem(SocialItem socialItem) {
		sSocialItem = socialItem;
	}
	
	private static AlipayOrderInfo sAlipayOrderInfo;

	public static AlipayOrderInfo getAlipayOrderInfo() {
		return sAlipayOrderInfo;
	}

	public static void setAlipayOrderInfo(AlipayOrderInfo alipayOrderInfo) {
		sAlipayOrderInfo = alipayOrderInfo;
	}
	
	  private static List<CommentItem> sCommentItemList;
		public static List<CommentItem> getCommentList() {
			return sCommentItemList;
		}
		
		public static void setCommentList(List<CommentItem> commentItemList) {
			GlobalCurrentData.sCommentItemList = commentItemList;
		}

	private static int mLevel;
	public static int getLevel() {
		return mLevel;
	}

	public static void setLevel(int level) {
		 mLevel = level;
	}
	private static ProgrammeEndedItem mProgrammeEndedItem;
	
	public static ProgrammeEndedItem getProgrammeEndedItem() {
		return mProgrammeEndedItem;
	}

	public static void setProgrammeEndedItem(ProgrammeEndedItem mProgrammeEndedItem) {
		GlobalCurrentData.mProgrammeEndedItem = mProgrammeEndedItem;
	}
	
	private static int mProgrammeId;
	public static int getProgrammeId() {
		return mProgrammeId;
	}

	public static void setProgrammeId(int programmeId) {
		GlobalCurrentData.mProgrammeId = programmeId;
	}
	
	private static String mProgrammeImg;
	public static String getProgrammeImg() {
		return mProgrammeImg;
	}

	public static void setProgrammeImg(String programmeImg) {
		GlobalCurrentData.mProgrammeImg = programmeImg;
	}

	private static boolean mIsProgrammeStart;
	public static void setProgrammeStart(boolean is){
		mIsProgrammeStart = is;
	}
	
	public static boolean isProgrammeStart(){
		return mIsProgrammeStart;
	}
	
	private static String mMediaUrl;
	public static String getMediaUrl() {
		return mMediaUrl;
	}

	public static void setMediaUrl(String mMediaUrl) {
		GlobalCurrentData.mMediaUrl = mMediaUrl;
	}
	
	private static String mImageUrl;
	public static String getImageUrl() {
		return mImageUrl;
	}

	public static void setImageUrl(String imageUrl) {
		GlobalCurrentData.mImageUrl = imageUrl;
	}
	private static File mImageFile;
	public static File getImageFile() {
		return mImageFile;
	}
	
	public static void setImageFile(File imageFile) {
		GlobalCurrentData.mImageFile = imageFile;
	}
	
	private static File mVideoFile;
	public static File getVideoFile() {
		return mVideoFile;
	}
	public static void setVideoFile(File vidoeFile) {
		GlobalCurrentData.mVideoFile = vidoeFile;
	}
	private static long mMediaTracks;
	public static long getMediaTracks(){
		return mMediaTracks;
	}
	
	public static void setMediaTracks(long tracks){
		GlobalCurrentData.mMediaTracks = tracks;
	}

	private static File mVoiceFile;
	public static File getVoiceFile() {
		return mVoiceFile;
	}
	public static void setVoiceFile(File voiceFile) {
		GlobalCurrentData.mVoiceFile = voiceFile;
	}

	public static OrderItem getOrder() {
		return sOrder;
	}

	public static void setOrder(OrderItem order) {
		GlobalCurrentData.sOrder = order;
	}

	
	public static UstarItem getUstar() {
		return sUstar;
	}

	public static void setUstar(UstarItem ustar) {
		sUstar = ustar;
	}

	public static GoodsItem getGoods() {
		return sGoods;
	}

	public static void setGoods(GoodsItem goods) {
		GlobalCurrentData.sGoods = goods;
	}
/*******
 * 登录
 * @param context
 * @param user
 */
	public static void login(Context context, UserItem user) {
		// The user is recorded locally before the service starts.
		updateCurrentLocalInfo(user);
		Logggz.d("socket", "\u9427\u8bf2\u7d8d\u93b4\u612c\u59db\u6d5c\u55ed\u7d1d\u935a\ue21a\u59e9socketservice");
		MelviriaService.startService(context);
	}
	/*****注册qq登入接口获取sig，*****
	 * @param context
	 * @param user
	 */
	public static void LoginQQIM(final Context context, final UserItem user) {
	 // Asynchronous. An error shows a toast. Otherwise, when the result passes isOnlySuccess, the
	 // sig is stored only on the passed user object and not saved to the database; any other
	 // result does nothing.
	 RequestHelper.loginQQIM(context, user.id, new OkHttpClientManager.ResultCallback<String>() {

		@Override
		public void onError(Request request, Exception e) {
			Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponse(String response) {
			JsonResult jr = new JsonResult(response);
			if(jr.isOnlySuccess()){
				String sig = jr.getListJson("sig");
				user.setSig(sig);
			}
		}
	});
	
	}
	// 退出
	public static void logout() {
		// Loads the cached user from the database if needed. Its session is then blanked and saved
		// back, so the row remains but holds no session. The socket service is stopped even when
		// no user was found.
		UserItem lastUser = GlobalApplication.getInstance().getLastLoginUser();
		if (lastUser != null) {
			lastUser.session = "";
			GlobalApplication.getInstance().saveCurrentLoginUser(lastUser);
		}
		MelviriaSocketService.stopService();
	}

	public static UserItem getLogin() {
		// Null whenever UserCommon says no one is logged in, even if a user is still cached.
		return UserCommon.isLogged() ? GlobalApplication.getInstance().getLastLoginUser() : null;
	}

	public static String getLoginId() {
		UserItem item = getLogin();
		// Returns the id as text, for example 42 gives "42", or "0" when nobody is logged in.
		return item != null ? "" + item.id : "0";

	}

	public static void updateCurrentLocalInfo(UserItem user) {
		// saveCurrentLoginUser also sets the cache and swallows database errors, so the user is
		// current in memory even if the write fails. setLoginChanged runs last, after both steps.
		GlobalApplication.getInstance().setCurrentLoginUser(user);
		GlobalApplication.getInstance().saveCurrentLoginUser(user);
		UserCommon.setLoginChanged();
	}

}
