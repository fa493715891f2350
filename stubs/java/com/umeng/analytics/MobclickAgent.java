// Stand-in for the Umeng analytics SDK's MobclickAgent (not served anywhere): it takes the
// calls the app makes and only writes them to the log; nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Each method here only writes a debug log line, where the Umeng SDK records sessions, pages and
 * events and reports them to Umeng's servers; updateOnlineConfig fetches no settings.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onError(Context context) {
        Log.d(TAG, "onError");
    }

    public static void openActivityDurationTrack(boolean track) {
        Log.d(TAG, "openActivityDurationTrack " + track);
    }

    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, "onEvent " + event);
    }

    public static void onEvent(Context context, String event, String label) {
        Log.d(TAG, "onEvent " + event + " " + label);
    }

    public static void onEvent(Context context, String event, int count) {
        Log.d(TAG, "onEvent " + event + " " + count);
    }

    public static void onEvent(Context context, String event, Map<String, String> map) {
        Log.d(TAG, "onEvent " + event + " " + map);
    }

    public static void onEventBegin(Context context, String event) {
        Log.d(TAG, "onEventBegin " + event);
    }

    public static void onEventEnd(Context context, String event) {
        Log.d(TAG, "onEventEnd " + event);
    }

    public static void onEventEnd(Context context, String event, String label) {
        Log.d(TAG, "onEventEnd " + event + " " + label);
    }
}
