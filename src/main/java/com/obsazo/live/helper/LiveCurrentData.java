/*
 * Static holder for the current live goods, the current LiveInfo and a flag for whether a closed
 * live web socket should reconnect. Setters overwrite the value, and getters return null until
 * something is set. Of the three fields, only the flag is volatile, so a write to it from one
 * thread is visible to readers on another.
 */
package com.obsazo.live.helper;

import com.obsazo.live.ui.model.LiveGoods;
import com.obsazo.live.ui.model.LiveInfo;

public class LiveCurrentData {
    
    private static LiveGoods mWsLiveGoods;
    /*全局当前直播*/
    private static LiveInfo mLiveInfo;
    /** Whether a closed live web socket is to be reconnected. */
    private static volatile boolean mLiveWebSocketAutoConnect;
    
    public static LiveGoods getWsLiveGoods() {
		return mWsLiveGoods;
	}
	
	public static void setWsLiveGoods(LiveGoods mLiveGoods) {
		LiveCurrentData.mWsLiveGoods = mLiveGoods;
	}
	
	public static LiveInfo getLiveInfo() {
        return mLiveInfo;
    }

    public static void setLiveInfo(LiveInfo mLiveInfo) {
        LiveCurrentData.mLiveInfo = mLiveInfo;
    }

    /**
     * Only sets the flag; opening or reconnecting the socket happens elsewhere.
     */
    public static void liveWebSocketAutoConnectStart() {
        mLiveWebSocketAutoConnect = true;
    }

    public static void liveWebSocketAutoConnectClose() {
        mLiveWebSocketAutoConnect = false;
    }

    public static boolean liveWebSocketIsAutoConnect() {
        return mLiveWebSocketAutoConnect;
    }

}
