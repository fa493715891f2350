/*
 * Runs as a started, unbound service that owns four periodic work tasks. The message, timestamp
 * and welcome tasks start in onCreate, the database cache task starts on a background thread two
 * minutes later, and onDestroy stops all four. The static startService entry point also restarts
 * the socket service alongside this one.
 */
package com.obsazo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import mobi.melviria.common.util.Logggz;

public class MelviriaService extends Service {

	private MelviriaWorkTaskDBCache mTaskDBCache = new MelviriaWorkTaskDBCache();
	private MelviriaWorkTaskMessage mTaskMessage = new MelviriaWorkTaskMessage();
	private MelviriaWorkTaskTimestamp mTaskTimestamp = new MelviriaWorkTaskTimestamp();
	private MelviriaWorkTaskWelcome mTaskWelcome = new MelviriaWorkTaskWelcome();

	/**
	 * Starts this service, then stops and starts the socket service, so each call leaves the
	 * socket service freshly restarted.
	 */
	public static void startService(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MelviriaService.class);
		context.startService(intent);
		// 启动消息的服务
		Logggz.d("xingyuansocketservice","第一个servicestartService");
		MelviriaSocketService.stopService();
		MelviriaSocketService.startService(context);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means no client can bind; the service is used only through startService.
		return null;
	}

	static String tag = MelviriaService.class.getSimpleName();

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		Logggz.e(tag, "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logggz.e(tag, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		Logggz.e(tag, "onCreate");
		super.onCreate();
		mTaskMessage.start(this);
		mTaskTimestamp.start(this);
		mTaskWelcome.start(this);
		startDelayed();
	}

	/**
	 * Sleeps 30 + 30 + 60 seconds, 120 seconds in all, before starting the cache cleanup task. If
	 * the sleep throws, the stack trace is printed and the cache task is not started.
	 */
	private void startDelayed() {
		new Thread() {

			public void run() {
				try {
					Thread.sleep(30 * 1000);
					Thread.sleep(30 * 1000);
					Thread.sleep(60 * 1000);

					mTaskDBCache.start(MelviriaService.this);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			};
		}.start();

	}

	@Override
	public void onDestroy() {
		Logggz.e(tag, "onDestroy");
		// Stops the tasks before the service goes away.
		mTaskDBCache.stop();
		mTaskMessage.stop();
		mTaskTimestamp.stop();
		mTaskWelcome.stop();
		super.onDestroy();
	}
}
