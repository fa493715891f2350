/*
 * Static helpers for the live module. They pick a web socket URL from a resource array chosen by
 * whether the build is debuggable, cache the host URL from online params, read the logged-in
 * user's id and session token, and report the current live id and stream URL. The URL array, the
 * rotation index and the host are static fields filled on first use and reused afterwards, with no
 * synchronization.
 */
package com.obsazo.live.helper;

import android.content.Context;

import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.UserItem;

import java.util.Random;

public class LiveCurrentHelper {
    
    /**
     * The digits in each name give the value in milliseconds: 100 ms and 10000 ms.
     */
    public static final int INTERVAL_MS_000100=100;
    public static final int INTERVAL_MS_010000=10000;
    public static final int INTERVAL_HEARTBEAT=3000;	//单位:毫秒
    public static final long MAX_ITERATIONS=Long.MAX_VALUE;
    /**单项任务最大选项个数*/
    public static final int TASK_OPTIONS_ROW_MAX_COUNT = 4;
    private static String mHostString;
    private static String mWsServerUrlArray[];
    /**
     * -1 means no URL has been chosen yet; the first call loads the array and picks a random
     * start.
     */
    private static int mWebSocketUrlIndex=-1;
    
    private static final String host_testing = "host_testing";
    private static final String host_release = "host_release";
    
    /**
     * 加载数组到内存
     * @param context ApplicationContext or Activity/Service
     */
    private static String[] checkLoadWebSocketUrlArray(Context context){
        // Loaded only once, so the debuggable check runs a single time per process.
        if( mWsServerUrlArray==null ){
            if( AnalysisHelper.$isdebuggable(context) ){
                mWsServerUrlArray = context.getResources().getStringArray( R.array.online_websocket_testing_array );
            }else{
                mWsServerUrlArray = context.getResources().getStringArray( R.array.online_websocket_release_array );
            }
        }
        return mWsServerUrlArray;
    }

    /**
     * 首次随机选取WebSocket地址,之后按顺序轮换
     */
    public static String getWebSocketUrlByRandmonOrNext(Context context){
        if(mWebSocketUrlIndex==-1){
            checkLoadWebSocketUrlArray(context);
            // Picks an index in [0, length). An empty array makes Random.nextInt throw
            // IllegalArgumentException.
            mWebSocketUrlIndex = (new Random()).nextInt( mWsServerUrlArray.length );
        }else{
            // Wraps the index left past the end by the post-increment below. This branch relies on
            // an earlier call having loaded the array.
            mWebSocketUrlIndex=mWebSocketUrlIndex%mWsServerUrlArray.length;
        }
        // Each entry is a format pattern filled with the server host. Example with 3 entries and a
        // random start of 2: the calls return entries 2, 0, 1, 2, …
        return String.format(mWsServerUrlArray[mWebSocketUrlIndex++], RequestHelper.getServerHost());
    }
    
    /**
     * 获取HOST地址
     */
    public static String getHostUrl(Context context){
        // Cached after the first call, passing the build-specific key together with a string
        // resource id.
        if(mHostString==null){
            if( AnalysisHelper.$isdebuggable(context) ){
                mHostString = AnalysisHelper.getOnlineParams(context ,host_testing , R.string.online_host_testing);
            }else{
                mHostString = AnalysisHelper.getOnlineParams(context ,host_release , R.string.online_host_release);
            }
        }
        return mHostString;
    }

    /**
     * Returns null when nobody is logged in, which is why the result is a boxed Long.
     */
    public static Long getCurrLoginId() {
        Long mLoginId = null;
        if( UserCommon.isLogged() ){
            UserItem loginItem = GlobalCurrentData.getLogin();
            mLoginId = loginItem.id;
        }
        return mLoginId;
    }

    public static String getCurrLoginToken() {
        String mLoginToken = null;
        if( UserCommon.isLogged() ){
            UserItem loginItem = GlobalCurrentData.getLogin();
            mLoginToken = loginItem.session;
        }
        return mLoginToken;
    }
    
    public static int getCurrentLiveId() {
        return WsReqBase.getCurrentLiveId();
    }

    /**
     * 获取当前直播流地址
     */
    public static String getCurrentLiveRtmpUrl(){
        // Returns null when no LiveInfo has been stored in LiveCurrentData.
        String mCurrentLiveRtmpUrl = null;
        LiveInfo liveInfo = LiveCurrentData.getLiveInfo();
        if(liveInfo!=null){
            mCurrentLiveRtmpUrl = liveInfo.getLive_url();
        }
        return mCurrentLiveRtmpUrl;
    }

}
