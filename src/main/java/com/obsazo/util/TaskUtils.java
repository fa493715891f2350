/*
 * Keeps one pending reminder for a previewed live. openTips stores the preview time, in seconds,
 * under KEY_TIME and schedules DialogActivity to open at that moment. closeTips, starLive and
 * closeLive cancel the reminder, and closeLive also tells the server through
 * RequestHelper.leaveLive. The stored time stays, so getTime and getTimeAfter15 can still format
 * it after a cancel.
 */
package com.obsazo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obsazo.GlobalApplication;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.activity.DialogActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播预告的提醒：发布预告时记下时间（秒，存在 GlobalApplication.getTimeSp），到点弹出开播提醒
 * DialogActivity；开播或关闭预告时取消提醒。
 */
public class TaskUtils {

	private static final String KEY_TIME = "time";
	/**
	 * The single shared timer; guarded by the synchronized openTips and closeTips.
	 */
	private static Timer sTimer;

	public static synchronized void openTips(String time) {
		// The time is saved before scheduling, and parsed below; a non-numeric string throws
		// NumberFormatException after it has already been stored.
		GlobalApplication.getTimeSp().edit().putString(KEY_TIME, time).commit();
		// Cancels any earlier reminder, so at most one is pending.
		closeTips();
		// Converts seconds to milliseconds; a time already past gives delay 0, so the reminder
		// fires at once.
		long delay = Math.max(0, Long.parseLong(time) * 1000 - System.currentTimeMillis());
		// A daemon timer thread, which does not keep the process alive.
		sTimer = new Timer(true);
		sTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Context context = GlobalApplication.getInstance();
				Intent intent = new Intent(context, DialogActivity.class);
				// Required because the activity is started from the application context, outside
				// any task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}, delay);
	}

	public static synchronized void closeTips() {
		if (sTimer != null) {
			sTimer.cancel();
			sTimer = null;
		}
	}

	/** 已开播，不再提醒 */
	public static void starLive(Activity activity) {
		closeTips();
	}

	/** 关闭预告：取消提醒并通知服务器结束该节目（预告时间仍留着给提示文字用） */
	public static void closeLive(final Activity activity, final int programmeid) {
		closeTips();
		// The server call runs on its own thread, off the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestHelper.leaveLive(activity, programmeid + "");
			}
		}).start();
	}

	private static String previewTime() {
		return GlobalApplication.getTimeSp().getString(KEY_TIME, null);
	}

	/** 预告时间后 15 分钟，当天零点起的分钟数；没有预告时为 -1 */
	public static int getTimeAfter15() {
		String time = previewTime();
		// Adds 15 to the minute value that Utils derives from the stored time.
		return time == null ? -1 : Utils.getMinute(Utils.getTime3(time)) + 15;
	}

	/** 预告时间的文字，没有预告时为空串 */
	public static String getTime() {
		String time = previewTime();
		return time == null ? "" : Utils.getStrTime(time);
	}
}
