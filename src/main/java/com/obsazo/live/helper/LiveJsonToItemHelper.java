/*
 * Turns JSON into live model objects with the shared Gson from GlobalApplication. Three methods
 * take their input from JsonResult.getItemJson, and toLiveInfo parses a raw string.
 */
package com.obsazo.live.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalApplication;
import com.obsazo.live.ui.model.LiveGoods;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.ui.model.LiveOrder;
import com.obsazo.live.ui.model.UpdateOnline;
import com.obsazo.net.JsonResult;

import java.lang.reflect.Type;
import java.util.List;

public class LiveJsonToItemHelper {
    
    /**直播商品列表*/
    public static List<LiveGoods> toWsLiveGoodsList(JsonResult jsonResult){
        Gson gson = GlobalApplication.getGson();
        String json = jsonResult.getItemJson();
        // The anonymous TypeToken subclass keeps the List<LiveGoods> element type that erasure
        // would drop; without it Gson would build maps instead of LiveGoods.
        Type listType = new TypeToken<List<LiveGoods>>(){}.getType();
        return gson.fromJson(json, listType);
    }
    
    public static LiveOrder toLiveOrderItem(JsonResult jsonResult){
        Gson gson = GlobalApplication.getGson();
        String json = jsonResult.getItemJson();
        return gson.fromJson(json,LiveOrder.class);
    }
    
    /**在线人数*/
    public static UpdateOnline toUpdateOnlineItem(JsonResult jsonResult){
        Gson gson = GlobalApplication.getGson();
        String json = jsonResult.getItemJson();
        return gson.fromJson(json,UpdateOnline.class);
    }
    
    
    /**LiveInfo直播数据*/
    public static LiveInfo toLiveInfo(String json){
        Gson gson = GlobalApplication.getGson();
        // Gson returns null for null or empty input, so callers must accept null.
        return gson.fromJson(json,LiveInfo.class);
    }

}
