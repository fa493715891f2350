/*
 * Static accessors for process-wide runtime values. The WebSocket URL and host URL are read once
 * from online parameters, choosing a testing or release key by whether the build is debuggable,
 * then cached. The login id/token and current live id/RTMP URL are read on each call from global
 * state, with fallback values when no user is logged in or no live info exists. The constants are
 * intervals and limits, written as seconds times 1000 where they are larger than a second.
 */
package com.obsazo.live.helper;

import android.content.Context;

import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.ui.model.UserItem;

public class CurrentHelper {

    public static final int TASK_OPTIONS_ROW_MAX_COUNT = 3;
    /**
     * Long.MAX_VALUE, so a loop bounded by it does not run out in practice.
     */
    public static final long MAX_ITERATIONS = Long.MAX_VALUE;
    public static final int INTERVAL_TASK_STEP_CHECK = 100;
    public static final int INTERVAL_HEARTBEAT = 3 * 1000;
    public static final int INTERVAL_UPDATE_ONLINE_COUNT = 10 * 1000;

    /**
     * Null until the first getter call, then fixed for the life of the process; a changed online
     * parameter is not seen until restart.
     */
    private static String mWsServerUrl;
    private static String mHostString;

    private static final String websocket_testing = "websocket_testing";
    private static final String websocket_release = "websocket_release";
    private static final String host_testing = "host_testing";
    private static final String host_release = "host_release";

    public static String getWebSocketUrl(Context context) {
        if (mWsServerUrl == null) {
            // Both branches default to the release WebSocket resource string; only the parameter
            // key differs.
            if (AnalysisHelper.$isdebuggable(context)) {
                //测试服务器
                mWsServerUrl = AnalysisHelper.getOnlineParams(context, websocket_testing, R.string.online_websocket_release);
            } else {
                //正式服务器
                mWsServerUrl = AnalysisHelper.getOnlineParams(context, websocket_release, R.string.online_websocket_release);
            }
        }
        return mWsServerUrl;
    }

    public static String getHostUrl(Context context) {
        if (mHostString == null) {
            // Unlike the WebSocket URL, the debuggable branch here defaults to the testing host
            // resource.
            if (AnalysisHelper.$isdebuggable(context)) {
                //测试服务器
                mHostString = AnalysisHelper.getOnlineParams(context, host_testing, R.string.online_host_testing);
            } else {
                //正式服务器
                mHostString = AnalysisHelper.getOnlineParams(context, host_release, R.string.online_host_release);
            }
        }
        return mHostString;
    }

    public static long getCurrLoginId() {
        // 0 is returned when no user is logged in.
        long loginId = 0;
        if (UserCommon.isLogged()) {
            UserItem currUser = GlobalCurrentData.getLogin();
            loginId = currUser.id;
        }
        return loginId;
    }

    public static String getCurrLoginToken() {
        // Stays null when logged out, so callers must handle a null token.
        String token = null;
        if (UserCommon.isLogged()) {
            UserItem currUser = GlobalCurrentData.getLogin();
            token = currUser.session;
        }
        return token;
    }

    public static int getCurrentLiveId() {
        // -1 means no live info is currently set.
        int liveId = -1;
        LiveInfo data = LiveCurrentData.getLiveInfo();
        if (data != null) {
            liveId = data.getId();
        }
        return liveId;
    }

    public static String getCurrentLiveRtmpUrl() {
        // Null when no live info is set.
        String liveUrl = null;
        LiveInfo data = LiveCurrentData.getLiveInfo();
        if (data != null) {
            liveUrl = data.getLive_url();
        }
        return liveUrl;
    }
}
