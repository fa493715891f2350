/*
 * Turns JsonResult replies and raw JSON strings into model objects with the application's shared
 * Gson. Single items are parsed from the whole data field, and lists from a named array inside
 * data, so each list method depends on the server sending that exact key. When a JsonResult getter
 * fails, it logs, sets the result's errcode and returns null. Gson returns null for null input, so
 * callers then get null rather than an exception.
 */
package com.obsazo.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsazo.ActivitySet;
import com.obsazo.GlobalApplication;
import com.obsazo.ui.model.BannerItem;
import com.obsazo.ui.model.CommentItem;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.HomeLiveingItem;
import com.obsazo.ui.model.MessageItem;
import com.obsazo.ui.model.OrderItem;
import com.obsazo.ui.model.UfansItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.ui.model.UstarItem;
import com.obsazo.ui.model.WebPageItem;
import com.obsazo.ui.model.WelcomeItem;
import com.obsazo.ui.model.WishItem;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JsonToItemHelper
 * 
 */
public class JsonToItemHelper {

	/**
	 * Pass a Type built from a TypeToken when the target is generic, since a Class cannot carry
	 * list element types.
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		return GlobalApplication.getGson().fromJson(json, cls);
	}
	
	public static <T> T fromJson(String json, Type typeOfT) {
		return GlobalApplication.getGson().fromJson(json, typeOfT);
	}

	public static List<WelcomeItem> toWelcomeItemList(JsonResult jsonResult) {
		List<WelcomeItem> listItem = null;
		Gson gson = GlobalApplication.getGson();
		// The anonymous TypeToken subclass keeps List<WelcomeItem> at runtime, so Gson builds
		// WelcomeItem elements instead of generic maps.
		Type type = new TypeToken<List<WelcomeItem>>() {
		}.getType();
		// Here the data field itself must be a JSON array, unlike the other list methods, which
		// look one key deeper.
		listItem = gson.fromJson(jsonResult.getItemJson(), type);
		return listItem;
	}
	

	public static UstarItem toUstarItem(JsonResult jsonResult) {
		Gson gson = GlobalApplication.getGson();
		return gson.fromJson(jsonResult.getItemJson(),
					UstarItem.class);
	}
		public static UstarItem toUstarItem(String json) {
		Gson gson = GlobalApplication.getGson();
		return gson.fromJson(json,
					UstarItem.class);
	}
		public static UfansItem toUfansItem(String json) {
		Gson gson = GlobalApplication.getGson();
		return gson.fromJson(json,
					UfansItem.class);
	}
	public static UfansItem toUfansItem(JsonResult jsonResult) {
		Gson gson = GlobalApplication.getGson();
		return gson.fromJson(jsonResult.getItemJson(),
					UfansItem.class);
	}
	/**
	 * The data is parsed twice: first as UserItem only to read isStar, then as the UstarItem or
	 * UfansItem subtype that is returned, so the result carries the role-specific fields.
	 */
	public static UserItem toUserItem(JsonResult jsonResult) {
		Gson gson = GlobalApplication.getGson();
		 UserItem userItem = gson.fromJson(jsonResult.getItemJson(),
					UserItem.class);
		if(userItem == null){
			return null;
		}
		if(userItem.isStar()){
			userItem = toUstarItem(jsonResult.getItemJson());
			// Only star logins trigger this call, and only after the star object has been built.
			ActivitySet.starLoginSuccess();
		}else{
			userItem = toUfansItem(jsonResult.getItemJson());
		}
		return userItem;
	}
	
	public static OrderItem toOrderItem(JsonResult jsonResult) {
		// Delegates to the string overload so both paths share one parse.
		return toOrderItem(jsonResult.getItemJson());
	}
	public static OrderItem toOrderItem(String json) {
		Gson gson = GlobalApplication.getGson();
		return gson.fromJson(json,
				OrderItem.class);
	}
	public static List<OrderItem> toOrderList(JsonResult jsonResult) {
		List<OrderItem> listItem = null;
		Gson gson = GlobalApplication.getGson();
		Type type = new TypeToken<List<OrderItem>>() {
		}.getType();
		// Keys are exact, case-sensitive lookups under data: orderlist, starlist, fanslist,
		// goodslist and the others must match the server's names.
		listItem = gson.fromJson(jsonResult.getListJson("orderlist"), type);
		return listItem;
	}
	public static List<UstarItem> toStarList(JsonResult jsonResult) {
		List<UstarItem> listItem = null;
		Gson gson = GlobalApplication.getGson();
		Type type = new TypeToken<List<UstarItem>>() {
		}.getType();
		listItem = gson.fromJson(jsonResult.getListJson("starlist"), type);
		return listItem;
	}
	public static List<UfansItem> toFansList(JsonResult jsonResult) {
		List<UfansItem> listItem = null;
		Gson gson = GlobalApplication.getGson();
		Type type = new TypeToken<List<UfansItem>>() {
		}.getType();
		listItem = gson.fromJson(jsonResult.getListJson("fanslist"), type);
		return listItem;
	}
	
	public static List<GoodsItem> toGoodsList(JsonResult jsonResult) {
		List<GoodsItem> listItem = null;
		Gson gson = GlobalApplication.getGson();
		Type type = new TypeToken<List<GoodsItem>>() {
		}.getType();
		listItem = gson.fromJson(jsonResult.getListJson("goodslist"), type);
		return listItem;
	}
	public static List<HomeLiveingItem> toHomeLiveingList(JsonResult jsonResult) {
		List<HomeLiveingItem> listItem = null;
		Gson gson = GlobalApplication.getGson();
		Type type = new TypeToken<List<HomeLiveingItem>>() {
		}.getType();
		// This key is itemList with a capital L, unlike the itemlist read by
		// JsonResult.getListJson().
		listItem = gson.fromJson(jsonResult.getListJson("itemList"), type);
		return listItem;
	}
	public static WebPageItem toWebPageItem(String json) {
		Gson gson = GlobalApplication.getGson();
		return gson.fromJson(json,WebPageItem.class);
	}

	public static GoodsItem toGoodsItem(JsonResult jsonResult) {
		return toGoodsItem(jsonResult.getItemJson());
	}
	
	public static GoodsItem toGoodsItem(String jsonResult) {
		Gson gson = GlobalApplication.getGson();
		GoodsItem goodsItem = gson.fromJson(jsonResult, GoodsItem.class);
		// Null input or a JSON null returns null before the text fields are touched.
		if (goodsItem == null) {
			return null;
		}
		if (goodsItem.summary != null) {
			// The regex matches a backslash followed by n, so each such two-character sequence
			// becomes a real line break: a, backslash, n, b turns into a and b on two lines.
			goodsItem.summary = goodsItem.summary.replaceAll("\\\\n", "\n");
		}
		
		if (goodsItem.details != null) {
			goodsItem.details = goodsItem.details.replaceAll("\\\\n", "\n");
		}
		return goodsItem;
	}
	public static WishItem toWishItem(JsonResult jsonResult) {
		Gson gson = GlobalApplication.getGson();
		return gson.fromJson(jsonResult.getItemJson(),
				WishItem.class);
	}
	public static List<WishItem> toWishList(JsonResult jsonResult) {
		List<WishItem> list = null;
		Gson gson = GlobalApplication.getGson();
		Type type = new TypeToken<List<WishItem>>() {
		}.getType();
		list = gson.fromJson(jsonResult.getListJson("wishlist"), type);
		return list;
	}

	public static List<CommentItem> toCommentList(JsonResult jsonResult) {
		List<CommentItem> listItem = null;
		Gson gson = GlobalApplication.getGson();
		Type type = new TypeToken<List<CommentItem>>() {}.getType();
		listItem = gson.fromJson(jsonResult.getListJson("commentlist"), type);
		return listItem;
	}
	public static CommentItem toCommentItem(JsonResult jsonResult) {
		Gson gson = GlobalApplication.getGson();
		return gson.fromJson(jsonResult.getItemJson(), CommentItem.class);
	}

	public static List<MessageItem> toMessageList(JsonResult jsonResult) {
		List<MessageItem> listItem = null;
		Gson gson = GlobalApplication.getGson();
		Type type = new TypeToken<List<MessageItem>>() {}.getType();
		listItem = gson.fromJson(jsonResult.getListJson("msglist"), type);
		return listItem;
	}
	
	public static MessageItem toMessageItem(String json) {
		Gson gson = GlobalApplication.getGson();
		return gson.fromJson(json, MessageItem.class);
	}

	public static List<BannerItem> toBannerList(JsonResult jsonResult) {
		List<BannerItem> listItem = null;
		Gson gson = GlobalApplication.getGson();
		Type type = new TypeToken<List<BannerItem>>() {}.getType();
		listItem = gson.fromJson(jsonResult.getListJson("bannerresult"), type);
		return listItem;
	}

	public static BannerItem toBannerItem(JsonResult jsonResult) {
		Gson gson = GlobalApplication.getGson();
		return gson.fromJson(jsonResult.getItemJson(),
				BannerItem.class);
	}

	/**
	 * Reads the same commentlist key with the same element type as toCommentList, so both return
	 * equal lists for one reply.
	 */
	public static List<CommentItem> toCommentItemList(JsonResult jsonResult) {
		List<CommentItem> listItem = null;
		Gson gson = GlobalApplication.getGson();
		Type type = new TypeToken<List<CommentItem>>() {
		}.getType();
		listItem = gson.fromJson(jsonResult.getListJson("commentlist"), type);
		return listItem;
	}
}
