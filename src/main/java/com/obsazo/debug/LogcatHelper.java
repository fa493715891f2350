/*
 * Holds one shared instance that starts at most one daemon thread, which runs
 * LogCatHelper.saveLogCat2SDCard; later calls to start return at once.
 */
package com.obsazo.debug;

import android.content.Context;

import com.obsazo.live.ui.activity.LogCatHelper;

/**
 * 在后台线程里把 logcat 输出存到 SD 卡（见 LogCatHelper.saveLogCat2SDCard），只启动一次。
 */
public class LogcatHelper {

	private static LogcatHelper sInstance;

	private Thread mThread;

	private LogcatHelper() {
	}

	public static synchronized LogcatHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LogcatHelper();
		}
		return sInstance;
	}

	public synchronized void start() {
		if (mThread != null) {
			return;
		}
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				LogCatHelper.saveLogCat2SDCard();
			}
		}, "LogcatHelper");
		// A daemon thread does not keep the process alive once the other threads end.
		mThread.setDaemon(true);
		mThread.start();
	}
}
