/*
 * Wraps a fixed pool of five threads and submits each given Runnable to it.
 */
package com.obsazo.live.ui.activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveThreadPoolUtil {
	private static final int FIXED_THREAD_POOL_COUNT=5;
	private ExecutorService mExecutorService;
	public LiveThreadPoolUtil(){
		mExecutorService = Executors.newFixedThreadPool(FIXED_THREAD_POOL_COUNT);
	}
	public void execute(Runnable r) {
		mExecutorService.submit(r);
	}
}
