/*
 * Handles the reply to an advert query. On success it compares the returned JSON with the copy
 * kept in shared preferences; when the reply is new or changed, it parses it, applies it to the
 * manager, stores it and notifies the listener. The first reply, with nothing cached, triggers
 * onInitSuccess, and later changed replies trigger onFlushSuccess.
 */
package org.synebex.advert;

import android.util.Log;

import com.apkplug.AdsPlug.model.AdvertQueryModel;
import com.apkplug.base.BaseMsg;
import com.apkplug.base.MSGCallBack;

import java.lang.reflect.Type;

import org.apache.http.Header;

class AdvertQueryCallback implements MSGCallBack {
	final AdvertManager manager;
	
	AdvertQueryCallback(AdvertManager manager) {
		this.manager = manager;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, String response) {
		// Only status 0 clears the advert cache. Other failure statuses keep it.
		if (statusCode == 0) {
			AdvertCacheHelper.clearCache(manager.mcontext.getAndroidContext());
		}
        error.printStackTrace();
        Log.d("queryAdvertBind", "onFailure:"+response); 
	}

	@Override
	public void onSuccess(BaseMsg msg) {
        // A negative status only logs the message. Nothing is parsed or stored.
        if (msg.getStutes() >= 0) {
        	AdvertQueryModel model = null;
        	
            String old = SharedPrefsHelper
					.getPrefs(manager.mcontext.getAndroidContext())
            		.getString(AdvertManager.CACHE_KEY, null);
            // An identical reply does nothing, not even a listener call.
            if (old != null) { //缓存不一致才更新
                if (!old.equals(msg.getMsg())) {
					Type type = new AdvertQueryTypeToken(this).getType();
					model = manager.gson.fromJson(msg.getMsg(), type);
					// Order: apply the parsed model, save the raw JSON, call applyCache(), and
					// only then notify the listener.
					AdvertManager.applyQueryModel(manager, model);
					SharedPrefsHelper
						.getPrefs(manager.mcontext.getAndroidContext())
						.putString(AdvertManager.CACHE_KEY, msg.getMsg());
					manager.applyCache();
					if (manager.listener != null) {
						manager.listener.onFlushSuccess();
					}
                }
            } else { //没有缓存时直接初始化
                // The first-time path parses with a different type token from the refresh path.
                Type type = new AdvertInitTypeToken(this).getType();
                model = manager.gson.fromJson(msg.getMsg(), type);
				AdvertManager.applyQueryModel(manager, model);
				SharedPrefsHelper
				.getPrefs(manager.mcontext.getAndroidContext())
				.putString(AdvertManager.CACHE_KEY, msg.getMsg());
				manager.applyCache();
				if (manager.listener != null) {
					manager.listener.onInitSuccess();
				}
            }
		} else {
			Log.d("AdsPlug", msg.log());
		}
	}

}
