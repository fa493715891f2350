/*
 * Keeps at most one client and reconnects when its channel closes while the live activity is
 * running. connect stores the context, then connectWork returns early if the activity is stopped,
 * the network is down, the client is already connected and signed, or an attempt is in flight.
 * Otherwise it drops the old client, picks a URL through LiveCurrentHelper and starts a new client
 * wired to mOutterOnClientListener. mConnectIsLinking guards against overlapping attempts; the
 * inner listener clears it on open or close and forwards events to the outer listener.
 */
package com.obsazo.live.websocket;

import android.content.Context;

import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.live.helper.LiveCurrentHelper;
import com.obsazo.live.websocket.item.WsRspBase;

import mobi.melviria.common.util.Logggz;

public class MelviriaWebSocketHelper {

	static String tag = MelviriaWebSocketHelper.class.getSimpleName();

	private Context mContext;
	private static String mCurrentWebSocketUrl;
	private MelviRiaWebSocketClient mWebSocketClient;
	/**
	 * True from the start of an attempt until the client reports open or closed, or setup throws;
	 * all access is synchronized on the helper.
	 */
	private Boolean mConnectIsLinking = false;

	private OnClientListener mOnClientListener;

	private synchronized boolean connectIsLinking() {
		Logggz.d(tag, "connectIsLinking()");
		return this.mConnectIsLinking;
	}

	private synchronized void setConnectIsLinking(boolean islinking) {
		this.mConnectIsLinking = islinking;
	}

	/**
	 * Check and set happen under one lock, so two concurrent connectWork calls cannot both start
	 * an attempt.
	 */
	private synchronized boolean tryStartLinking() {
		if (this.mConnectIsLinking) {
			return false;
		}
		this.mConnectIsLinking = true;
		return true;
	}

	public boolean isConnected() {
		Logggz.d(tag, "isConnected()");
		// Read into a local so a concurrent destroy nulling the field cannot cause a null
		// dereference between the check and the call.
		MelviRiaWebSocketClient client = this.mWebSocketClient;
		return client != null
				&& client.isConnectedAndSignd();
	}

	public void destroy() {
		Logggz.d(tag, "destroy()");

		if (this.mWebSocketClient != null) {
			// The listener stays attached here, unlike in connectWork, so a close that reaches
			// onClose still goes through mOutterOnClientListener.onChannelClosed.
			this.mWebSocketClient.close();
			this.mWebSocketClient = null;
		}
	}

	public void connect(Context context) {
		Logggz.d(tag, "connect()");
		this.mContext = context;
		connectWork();
	}

	private void reConnect() {
		Logggz.d(tag, "reConnect()," + "mIsLiveStop:"
				+ GlobalCurrentData.isLiveActivityStop());

		if (GlobalCurrentData.isLiveActivityStop() || this.connectIsLinking()) {
			return;
		}

		try {
			// Blocks the calling thread for 2 s; connectWork then checks all its guards again.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Logggz.printStackTrace(e);
		}

		connectWork();
	}

	public static String getCurrentConnectWebSocketUrl() {
		return mCurrentWebSocketUrl;
	}

	private void connectWork() {
		Logggz.d(tag, "connectWork()");

		if (GlobalCurrentData.isLiveActivityStop()
				|| !GlobalApplication.getInstance().getNetworkState()
						.connected()
				|| this.isConnected() || !this.tryStartLinking()) {
			return;
		}

		try {
			this.setConnectIsLinking(true);

			if (this.mWebSocketClient != null) {
				// 清除回调
				this.mWebSocketClient.setOnClientListener(null);
				this.mWebSocketClient.close();
				this.mWebSocketClient = null;
			}

			// Static, so getCurrentConnectWebSocketUrl reports the last URL chosen by any helper.
			mCurrentWebSocketUrl = LiveCurrentHelper
					.getWebSocketUrlByRandmonOrNext(this.mContext);

			this.mWebSocketClient = new MelviRiaWebSocketClient(
					mCurrentWebSocketUrl);
			// The client reports only to the inner listener, which updates the linking flag before
			// forwarding.
			this.mWebSocketClient.setOnClientListener(mOutterOnClientListener);

			// Returns before the socket opens; the flag stays true until the inner listener sees
			// open or close.
			this.mWebSocketClient.connect();
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
			// The flag is cleared so that the next connect call tries again; retrying here would
			// sleep and recurse on the caller's thread for as long as the setup keeps failing.
			this.setConnectIsLinking(false);
		}
	}

	private OnClientListener mOutterOnClientListener = new OnClientListener() {

		@Override
		public void onClientMessage(WsRspBase rsp) {
			Logggz.d(tag, "mOutterOnClientListener.onClientMessage(WsRspBase rsp):"
					+ rsp);
			if (MelviriaWebSocketHelper.this.mOnClientListener != null) {
				MelviriaWebSocketHelper.this.mOnClientListener
						.onClientMessage(rsp);
			}
		}

		@Override
		public void onChannelReConnecting() {
			// Only clears the flag; nothing is forwarded to the outer listener.
			MelviriaWebSocketHelper.this.setConnectIsLinking(false);
		}

		@Override
		public void onChannelOpened() {
			Logggz.d(tag, "mOutterOnClientListener.onChannelOpened()");
			MelviriaWebSocketHelper.this.setConnectIsLinking(false);
			if (MelviriaWebSocketHelper.this.mOnClientListener != null) {
				MelviriaWebSocketHelper.this.mOnClientListener.onChannelOpened();
			}
		}

		@Override
		public void onChannelClosed() {
			Logggz.d(tag, "mOutterOnClientListener.onChannelClosed()");
			MelviriaWebSocketHelper.this.setConnectIsLinking(false);

			if (!GlobalCurrentData.isLiveActivityStop()) {
				// The outer listener hears onChannelReConnecting only after the 2 s sleep and the
				// new attempt have run.
				MelviriaWebSocketHelper.this.reConnect();
				if (MelviriaWebSocketHelper.this.mOnClientListener != null) {
					MelviriaWebSocketHelper.this.mOnClientListener
							.onChannelReConnecting();
				}
			} else {
				if (MelviriaWebSocketHelper.this.mOnClientListener != null) {
					MelviriaWebSocketHelper.this.mOnClientListener
							.onChannelClosed();
				}
			}
		}
	};

	public void sendText(String text) {
		Logggz.d(tag, "sendText(String text):" + text);

		try {
			// Text sent while not connected and signed is dropped, not queued.
			if (this.isConnected()) {
				this.mWebSocketClient.send(text);
			}
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
	}

	public void setOnClientListener(OnClientListener l) {
		Logggz.d(tag, "setOnClientListener(OnClientListener l):" + l);
		this.mOnClientListener = l;
	}

	public OnClientListener getOnClientListener() {
		Logggz.d(tag, "getOnClientListener():" + this.mOnClientListener);
		return this.mOnClientListener;
	}

}
