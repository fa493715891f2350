/*
 * Wraps a request's success and failure callbacks and sets a volatile completion flag after either
 * one runs, so blockThread can poll once a second until a reply has been handled.
 */
package com.obsazo.net;

import mobi.melviria.common.util.Logggz;

public abstract class MelviRiaVolleyListener {
	private volatile boolean mIsComplete;

	public void blockThread() {
		while (!mIsComplete) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Logggz.printStackTrace(e);
			}
		}
	}

	protected void startRequest() {
		mIsComplete = false;
	}

	public abstract void onSuccess(JsonResult jr);

	protected void onSuccessPre(JsonResult jr) {
		onSuccess(jr);
		// Set only after onSuccess returns, so a thread in blockThread wakes once the subclass's
		// handler has finished.
		mIsComplete = true;
	}

	public abstract void onFailure(Exception e);

	protected void onFailurePre(Exception e) {
		onFailure(e);
		mIsComplete = true;
	}
}
