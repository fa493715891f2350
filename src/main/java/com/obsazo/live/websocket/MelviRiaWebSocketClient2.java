/*
 * WebSocket client that runs a two-step sign-in once the socket opens. onOpen sends a handshake
 * request with the current user, live id and token. The handshake response triggers a signed
 * request that carries the server timestamp. A successful sign response marks the channel usable
 * and notifies the listener. Before Gson serializes a request, it is stamped with a corrected time
 * from the latest response that had a server timestamp; that response is static and shared by all
 * instances. Close and error callbacks clear the state flags and report onChannelClosed.
 */
package com.obsazo.live.websocket;

import com.google.gson.Gson;
import com.obsazo.live.helper.CurrentHelper;
import com.obsazo.live.websocket.item.OptionType;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.live.websocket.item.WsReqConnHandshake;
import com.obsazo.live.websocket.item.WsReqConnSign;
import com.obsazo.live.websocket.item.WsRspBase;
import com.obsazo.live.websocket.item.WsRspBaseParser;
import com.obsazo.live.websocket.item.WsRspConnHandshake;

import java.net.URI;
import java.net.URISyntaxException;

import mobi.melviria.common.util.Logger;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class MelviRiaWebSocketClient2 extends WebSocketClient {
	static String tag = MelviRiaWebSocketClient2.class.getSimpleName();

	/**
	 * True from connect until sign success, a failed response, a parse error, close or error.
	 */
	private boolean mIsConnecting;
	/**
	 * Set when the socket opens and cleared on close or error.
	 */
	private boolean mConnStatus;
	/**
	 * Set only by a successful sign response.
	 */
	private boolean mSignStatus;
	/**
	 * Kept so signValid can put the server timestamp from the handshake into the sign request.
	 */
	private WsRspConnHandshake mWsRspHandshake;
	private OnClientListener mOnClientListener;
	private Gson mGson = new Gson();
	/**
	 * Static counter shared by all instances and used only to tell instances apart in logs.
	 */
	private static long mXYWSIndex = 0;
	private long mCurrXYWSIndex;
	private static WsRspBase mResponse;// 最近一次带服务器时间的响应，所有实例共用，用于校正时间；

	public MelviRiaWebSocketClient2(String webSocketConnectUrl) throws URISyntaxException {

		super(new URI(webSocketConnectUrl), new Draft_17());
		// Post-increment: the first instance gets 0 and the next gets 1.
		mCurrXYWSIndex = mXYWSIndex++;
		Logger.d(tag, "MelviRiaWebSocketClient2(webSocketConnectUrl:" + webSocketConnectUrl + ")" + "mCurrXYWSIndex:" + mCurrXYWSIndex);
	}

	/**
	 * Falls back to the device clock until some response has carried a server timestamp.
	 */
	public static long getTimestampCorrected() {
		return mResponse != null ? mResponse.getTimestampCorrected() : System.currentTimeMillis();
	}

	/**
	 * Every outgoing request passes through here, so each one gets the same time stamping before
	 * serialization.
	 */
	private void sendRequest(WsReqBase req) {
		if (mResponse != null) {
			req.setCorrected_time(mResponse.getTimestampCorrected());
		} else {
			req.setCorrected_time(System.currentTimeMillis());
		}

		String json = mGson.toJson(req);
		this.send(json);
	}

	@Override
	public void send(String text) {
		Logger.d(tag, "send(length:" + (text != null ? text.length() : 0) + ")");
		super.send(text);
	}

	@Override
	public void connect() {
		Logger.d(tag, "connect()");
		mIsConnecting = true;
		super.connect();
	}

	@Override
	public void close() {
		Logger.d(tag, "close()");
		mIsConnecting = false;
		super.close();
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		Logger.d(tag, "onOpen(handshakedata:" + handshakedata + ")" + "mCurrXYWSIndex:" + mCurrXYWSIndex);
		mConnStatus = true;
		signStart();
	}

	@Override
	public void onMessage(String message) {
		Logger.d(tag, "onMessage(message:" + message + ")" + "mCurrXYWSIndex:" + mCurrXYWSIndex);

		try {
			WsRspBase rsp = WsRspBaseParser.parse(message);
			
			// Only responses with a positive server timestamp replace the shared time source.
			if (rsp.getTimestampServer() > 0) {
				mResponse = rsp;// 提供正确的时间值;
			}
			
			if (rsp.isSuccess()) {
				switch (rsp.getOptionType()) {
				case handshake:// 在握手协议中时客户端会等待服务器后续回应；
					mWsRspHandshake = (WsRspConnHandshake) WsRspBaseParser.parse(rsp, WsRspConnHandshake.class);
					signValid();// 验证签名字符串，属于握手协议的内容；
					break;
				case sign:// 当验证签名字符串返回结果为成功时会设置Channel状态为可用;
					mSignStatus = true;
					mIsConnecting = false;

					if (mOnClientListener != null) {
						mOnClientListener.onChannelOpened();
						mOnClientListener.onClientMessage(rsp);
					}

					break;
				default:
					if (mOnClientListener != null) {
						mOnClientListener.onClientMessage(rsp);
					}
					break;
				}
			} else {
				mIsConnecting = false;
				if (mOnClientListener != null) {
					mOnClientListener.onClientMessage(rsp);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			mIsConnecting = false;
		}
	}

	@Override
	public void onWebsocketMessageFragment(WebSocket conn, Framedata fragment) {
		Logger.d(tag, "onFragment(fragment:" + fragment + ")" + "mCurrXYWSIndex:" + mCurrXYWSIndex);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Logger.d(tag, "onClose(code:" + code + ",reason:" + reason + ",remote:" + remote + ")" + "mCurrXYWSIndex:" + mCurrXYWSIndex);
		onCloseErrorWork();
	}

	@Override
	public void onError(Exception ex) {
		if (ex != null) {
			Logger.e(tag, "onError(ex:" + ex.getMessage() + ")" + "mCurrXYWSIndex:" + mCurrXYWSIndex);
			ex.printStackTrace();
		} else {
			Logger.e(tag, "onError(:ex==null)" + "mCurrXYWSIndex:" + mCurrXYWSIndex);
		}

		onCloseErrorWork();
	}

	/**
	 * Shared by onClose and onError, so either one resets all three flags and reports the channel
	 * as closed.
	 */
	private void onCloseErrorWork() {
		Logger.e(tag, "onCloseErrorWork()" + "mCurrXYWSIndex:" + mCurrXYWSIndex);
		mIsConnecting = false;
		mConnStatus = false;
		mSignStatus = false;

		if (mOnClientListener != null) {
			mOnClientListener.onChannelClosed();
		}
	}

	public boolean isConnecting() {
		return mIsConnecting;
	}

	/**
	 * An open socket that has not finished signing returns false; both steps have to succeed.
	 */
	public boolean isConnectedAndSignd() {
		Logger.d(tag, "isConnSignd()," + "mConnStatus:" + mConnStatus + "," + "mSignStatus:" + mSignStatus + ")" + "mCurrXYWSIndex:" + mCurrXYWSIndex);
		return mConnStatus && mSignStatus;
	}

	/**
	 * Step one of sign-in, sent from onOpen; the server's reply arrives as a handshake response in
	 * onMessage.
	 */
	private void signStart() {
		Logger.i(tag, "signStart()" + "mCurrXYWSIndex:" + mCurrXYWSIndex);

		WsReqConnHandshake req = new WsReqConnHandshake();
		req.setUser_id(CurrentHelper.getCurrLoginId());
		req.setLive_id(CurrentHelper.getCurrentLiveId());
		req.setToken(CurrentHelper.getCurrLoginToken());
		sendRequest(req);
	}

	private void signValid() {
		Logger.d(tag, "signValid()" + "mCurrXYWSIndex:" + mCurrXYWSIndex);

		WsReqConnSign req = new WsReqConnSign();
		req.setLive_id(CurrentHelper.getCurrentLiveId());
		req.setUser_id(CurrentHelper.getCurrLoginId());
		req.setToken(CurrentHelper.getCurrLoginToken());
		// signValid is only reached from the handshake branch, so mWsRspHandshake has already been
		// set.
		req.setTimestamp(mWsRspHandshake.getTimestampServer());
		req.setSign();// 验证签名;
		sendRequest(req);
	}

	public void setOnClientListener(OnClientListener l) {
		Logger.d(tag, "setOnClientListener(" + l + ")" + "mCurrXYWSIndex:" + mCurrXYWSIndex);
		mOnClientListener = l;
	}
}
