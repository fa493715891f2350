/*
 * Keeps one signed WebSocket channel to the server. connect and the internal reConnect share a
 * lock-guarded flag, so only one attempt runs at a time. connectWork discards any old client and
 * starts a new one. An inner listener passes messages and open events on to the caller's listener.
 * When the channel closes and LiveCurrentData has auto-connect on, the inner listener retries and
 * reports onChannelReConnecting instead of onChannelClosed. connect has to be called first,
 * because it stores the context used to look up the URL.
 */
package com.obsazo.live.websocket;

import android.content.Context;

import com.obsazo.live.helper.CurrentHelper;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.websocket.item.WsRspBase;

import mobi.melviria.common.util.Logger;

/**
 * Wraps a MelviRiaWebSocketClient2, builds a new one on each connect, and reconnects from the
 * close callback while auto-connect is on.
 */
public class WsClient2 {
	static String tag = WsClient2.class.getSimpleName();
	private OnClientListener mOnClientListener;
	private MelviRiaWebSocketClient2 mWebSocketClient;
	private Context mContext;
	/**
	 * Set when an attempt starts, and cleared when the channel opens, closes or fails to start.
	 */
	private Boolean mIsConnecting = false;
	private final Object mConnectingLock = new Object();

	/**
	 * Closes and drops the current client; its listener is left attached.
	 */
	public void destroy() {
		Logger.d(tag, "destroy()");
		if (mWebSocketClient != null) {
			mWebSocketClient.close();
			mWebSocketClient = null;
		}
	}

	/**
	 * 连接至服务器；
	 * 
	 * @param context
	 *            使用context获取相应Url地址等；
	 */
	public void connect(Context context) {
		Logger.d(tag, "connect()");

		mContext = context;

		// The check and the set happen in one block, so two callers cannot both start an attempt.
		synchronized (mConnectingLock) {
			if (mIsConnecting) {
				return;
			} else {
				mIsConnecting = true;
			}
		}

		connectWork();
	}

	private void reConnect() {
		Logger.d(tag, "reConnect()");
		synchronized (mConnectingLock) {
			if (mIsConnecting) {
				return;
			} else {
				mIsConnecting = true;
			}
		}
		connectWork();
	}

	private void connectWork() {
		Logger.d(tag, "connectWork()");
		try {
			if (mWebSocketClient != null) {
				// The old client's listener is detached first, so closing it does not report a
				// close or start another reconnect on this wrapper.
				mWebSocketClient.setOnClientListener(null);
				mWebSocketClient.close();
				mWebSocketClient = null;
			}

			// Each attempt gets a new client built from the URL that CurrentHelper derives from
			// the stored context.
			mWebSocketClient = new MelviRiaWebSocketClient2(CurrentHelper.getWebSocketUrl(mContext));
			mWebSocketClient.setOnClientListener(mXYWSClientOnClientListener);
			mWebSocketClient.connect();
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failure to build or start the client clears the flag and is reported as closed
			// without an immediate retry.
			synchronized (mConnectingLock) {
				mIsConnecting = false;
			}
			if (mOnClientListener != null) {
				mOnClientListener.onChannelClosed();
			}
		}
	}

	/**
	 * 发送按照服务器制定好的WebSocket通信消息格式的字符串；
	 * 
	 * */
	public void send(String text) {
		Logger.d(tag, "send(" + text + ")");
		// Any exception, including the one from a null client before the first connect, is printed
		// and the text is dropped.
		try {
			mWebSocketClient.send(text);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 判断客户端是否已连接至服务器；
	 * */
	public boolean isConnected() {
		Logger.d(tag, "isConnected()");
		// True only when a client exists and has both opened and signed.
		return mWebSocketClient != null && mWebSocketClient.isConnectedAndSignd();
	}

	/**
	 * 判断客户端是否正在连接至服务器中；
	 * */
	public boolean isConnecting() {
		return this.mIsConnecting;
	}

	/**
	 * 设置监听事件；
	 * */
	public void setOnClientListener(OnClientListener l) {
		Logger.d(tag, "setOnClientListener(" + l + ")");
		mOnClientListener = l;
	}

	public OnClientListener getOnClientListener() {
		return mOnClientListener;
	}

	private OnClientListener mXYWSClientOnClientListener = new OnClientListener() {

		@Override
		public void onClientMessage(WsRspBase rsp) {
			Logger.d(tag, "mXYWSClientOnClientListener.onClientMessage(rsp:" + rsp + ")");
			if (mOnClientListener != null) {
				mOnClientListener.onClientMessage(rsp);
			}
		}

		@Override
		public void onChannelOpened() {
			Logger.d(tag, "mXYWSClientOnClientListener.onChannelOpened()");
			// Clearing the flag lets a later close start a new attempt.
			synchronized (mConnectingLock) {
				mIsConnecting = false;
			}

			if (mOnClientListener != null) {
				mOnClientListener.onChannelOpened();
			}
		}

		@Override
		public void onChannelClosed() {
			Logger.d(tag, "mXYWSClientOnClientListener.onChannelClosed()");

			synchronized (mConnectingLock) {
				mIsConnecting = false;
			}

			if (LiveCurrentData.liveWebSocketIsAutoConnect()) {
				
				// Reconnects only when there is no client or the current client is not signed.
				if (mWebSocketClient == null || !mWebSocketClient.isConnectedAndSignd()) {
					reConnect();
					// onChannelReConnecting is reported even when reConnect returned early because
					// an attempt was already running.
					if (mOnClientListener != null) {
						mOnClientListener.onChannelReConnecting();
					}
				}
			} else {
				if (mOnClientListener != null) {
					mOnClientListener.onChannelClosed();
				}
			}
		}

		@Override
		public void onChannelReConnecting() {
		}
	};
}
