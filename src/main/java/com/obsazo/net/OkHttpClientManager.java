/*
 * Keeps one OkHttp client, with a 15 s connect timeout and a 30 s read timeout, and runs GET
 * requests on it. Each outcome is posted to the main thread through a Handler: either success with
 * the body text, or failure with the exception. So exactly one ResultCallback method runs for each
 * call, and it runs on the main thread.
 */
package com.obsazo.net;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 异步请求: OkHttp 在自己的线程里发送, 结果回到主线程交给 ResultCallback
 */
public class OkHttpClientManager {

	private static OkHttpClientManager sInstance;
	private OkHttpClient mOkHttpClient;
	private Handler mDelivery;

	private OkHttpClientManager() {
		mOkHttpClient = new OkHttpClient();
		mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
		mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
		// Bound to the main Looper, so posted callbacks run on the UI thread whichever thread made
		// the call.
		mDelivery = new Handler(Looper.getMainLooper());
	}

	public static synchronized OkHttpClientManager getInstance() {
		if (sInstance == null) {
			sInstance = new OkHttpClientManager();
		}
		return sInstance;
	}

	/**
	 * GET url; 连接失败或非 2xx 应答都回调 onError
	 */
	public void getAsyn(String url, final ResultCallback<String> callback) {
		final Request request;
		try {
			request = new Request.Builder().url(url).build();
		} catch (IllegalArgumentException e) {
			// No server set: the address is not a URL, and the call fails like an unreachable one.
			sendFailed(null, e, callback);
			return;
		}
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				sendFailed(request, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					if (!response.isSuccessful()) {
						// A non-2xx reply is closed and turned into an IOException, so it reaches
						// onError like a network failure; for example, a 404 gives the message
						// "HTTP 404 " followed by the URL.
						response.body().close();
						throw new IOException("HTTP " + response.code() + " " + request.urlString());
					}
					// The body is read here on OkHttp's thread, never on the main thread.
					final String body = response.body().string();
					mDelivery.post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(body);
						}
					});
				} catch (IOException e) {
					sendFailed(request, e, callback);
				}
			}
		});
	}

	private void sendFailed(final Request request, final Exception e, final ResultCallback<String> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}

	public static abstract class ResultCallback<T> {

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
