package com.obsazo;

import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestVolleyHelper;
import com.obsazo.net.MelviRiaVolleyListener;
import com.obsazo.ui.model.AllTimestampItem;

import mobi.melviria.common.util.Logggz;

public class MelviriaWorkTaskTimestamp extends BaseWorkTask {

	/**
	 * Starts at 60 seconds until the server supplies its own interval.
	 */
	private int mInterval = 60 * 1000;
	private volatile boolean mIsComplete = false;
	private MelviRiaVolleyListener mVolleyListener = new MelviRiaVolleyListener() {

		@Override
		public void onSuccess(JsonResult response) {
			if (response.isOnlySuccess()) {
				AllTimestampItem alltItem = JsonToItemHelper.fromJson(
						response.getItemJson(), AllTimestampItem.class);
				GlobalAllTimestampHelper.setHomeItemTimestamp(alltItem.getHomeItemTimestamp());
				// The server sends seconds, so 300 becomes 300,000 ms. A non-success response
				// keeps the previous interval.
				mInterval = alltItem.getNextpullinterval() * 1000;
				mIsComplete = true;
			} else {
				mIsComplete = true;
			}
		}

		@Override
		public void onFailure(Exception e) {
			mIsComplete = true;
		}
	};

	@Override
	protected int getInterval() {
		return mInterval;
	}

	@Override
	protected void workMethod() {
		Logggz.e("MelviriaService", "updateTimestampList start");

		// The flag must be reset before the request is sent. Every callback sets it, and the loop
		// below blocks this worker until one does or the worker is interrupted, checking once a second.
		mIsComplete = false;
		RequestVolleyHelper.reqTimestamps(getContext(), mVolleyListener);
		while (!mIsComplete) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Logggz.printStackTrace(e);
				Thread.currentThread().interrupt();
				break;
			}
		}
		Logggz.e("MelviriaService", "updateTimestampList end");
	}
}
