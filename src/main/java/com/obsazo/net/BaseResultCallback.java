/*
 * Adapts the manager's result callback so errors are ignored and every response is passed to the
 * subclass's success method.
 */
package com.obsazo.net;

import com.squareup.okhttp.Request;

public abstract class BaseResultCallback<T> extends OkHttpClientManager.ResultCallback<T> {

	@Override
	public void onError(Request request, Exception e) {
	}

	@Override
	public void onResponse(T response) {
		success(response);
	}

	/**
	 * 成功的操作
	 * @param response
	 */
	public abstract void success(T response);
}
