/*
 * Wraps a Java-WebSocket client that runs a handshake-then-sign exchange once the socket opens,
 * and only tells its listener the channel is open after a successful sign reply. onOpen sends the
 * handshake request. onMessage parses every reply; a successful handshake reply triggers the sign
 * request, which carries the server timestamp from that reply. Static state is shared by every
 * instance: the latest reply with a server timestamp, which sets the corrected time on outgoing
 * requests, the last send time and an instance counter. Close, error and message-handling failures
 * are each reported to the listener as channel closed.
 */
package com.obsazo.live.websocket;

import com.obsazo.GlobalApplication;
import com.obsazo.live.websocket.item.OptionType;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.live.websocket.item.WsReqConnHandshake;
import com.obsazo.live.websocket.item.WsReqConnSign;
import com.obsazo.live.websocket.item.WsRspBase;
import com.obsazo.live.websocket.item.WsRspBaseParser;
import com.obsazo.live.websocket.item.WsRspConnHandshake;

import java.net.URI;
import java.net.URISyntaxException;

import mobi.melviria.common.util.Logggz;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class MelviRiaWebSocketClient extends WebSocketClient {

	static String tag = MelviRiaWebSocketClient.class.getSimpleName();

	/**
	 * Shared counter; each constructor takes its current value as mIdx, then increments it, so the
	 * first client logs mIdx 0 and the next 1.
	 */
	private static long mXYWSIndex = 0;
	private long mIdx;

	private OnClientListener mOnClientListener;

	/**
	 * mConnStatus is set in onOpen and mSignStatus on a successful sign reply; onCloseErrorWork
	 * clears both, and isConnectedAndSignd needs both true.
	 */
	private boolean mConnStatus;
	private boolean mSignStatus;

	private WsRspConnHandshake mWsRspHandshake;

	/**
	 * Static, so the newest reply with a positive server timestamp from any instance sets the
	 * corrected time for all of them.
	 */
	private static WsRspBase mResponse;

	private static long mWebSocketLastSendTimestamp;

	public static long getTimestampCorrected() {
		// Falls back to the local clock until a reply with a positive server timestamp has been
		// seen.
		if (mResponse != null)
			return mResponse.getTimestampCorrected();
		else
			return System.currentTimeMillis();
	}

	private void sendRequest(WsReqBase req) {
		Logggz.i(tag, "sendRequest(WsReqBase req):" + req);
		if (mResponse != null) {
			// The corrected time is set before Gson serializes the request, so it is part of the
			// sent JSON.
			req.setCorrected_time(mResponse.getTimestampCorrected());
		} else {
			req.setCorrected_time(System.currentTimeMillis());
		}
		String json = GlobalApplication.getGson().toJson(req);
		this.send(json);
	}

	public static long getWebSocketLastSendTimestamp() {
		return mWebSocketLastSendTimestamp;
	}

	@Override
	public void send(String text) {
		Logggz.i(tag, "send(String text):" + text);
		// Every outgoing frame passes through here, including sendRequest and the helper's
		// sendText; the time is recorded before super.send, so it updates even if that send
		// throws.
		mWebSocketLastSendTimestamp = System.currentTimeMillis();
		super.send(text);
	}

	@Override
	public void connect() {
		Logggz.i(tag, "connect()");
		super.connect();
	}

	@Override
	public void close() {
		Logggz.i(tag, "close()");
		this.getConnection().closeConnection(999, "my close");
		super.close();
	}

	public MelviRiaWebSocketClient(String webSocketConnectUrl)
			throws URISyntaxException {
		// A malformed URL throws URISyntaxException to the caller before any connection is made.
		super(new URI(webSocketConnectUrl), new Draft_17());
		this.mIdx = mXYWSIndex++;
		Logggz.i(tag, "MelviRiaWebSocketClient(webSocketConnectUrl:"
				+ webSocketConnectUrl + ")" + "mIdx:" + this.mIdx);
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		Logggz.i(tag, "onOpen(handshakedata:" + handshakedata + ")" + "mIdx:"
				+ this.mIdx);
		this.mConnStatus = true;
		// Opening the socket only starts the handshake; the listener hears onChannelOpened later,
		// on the sign reply.
		this.signStart();
	}

	@Override
	public void onMessage(String message) {
		Logggz.i(tag, "onMessage(String message)" + "mIdx:" + this.mIdx
				+ ",message:" + message);

		try {
			WsRspBase rsp = WsRspBaseParser.parse(message);

			// Replies without a positive server timestamp keep the previous correction in place.
			if (rsp.getTimestampServer() > 0) {
				MelviRiaWebSocketClient.mResponse = rsp;
			}

			// Failed replies go straight to the listener, so a failed handshake never leads to a
			// sign request.
			if (rsp.isSuccess()) {

				switch (rsp.getOptionType()) {
				case handshake:
					// The typed handshake reply is kept because signValid reads its server
					// timestamp.
					this.mWsRspHandshake = (WsRspConnHandshake) WsRspBaseParser
							.parse(rsp, WsRspConnHandshake.class);
					this.signValid();
					break;

				case sign:
					this.mSignStatus = true;
					if (this.mOnClientListener != null) {
						// The listener hears onChannelOpened before the sign reply itself arrives
						// through onClientMessage.
						this.mOnClientListener.onChannelOpened();
						this.mOnClientListener.onClientMessage(rsp);
					}
					break;

				default:
					if (this.mOnClientListener != null) {
						this.mOnClientListener.onClientMessage(rsp);
					}
					break;
				}

			} else {
				if (this.mOnClientListener != null) {
					this.mOnClientListener.onClientMessage(rsp);
				}
			}

		} catch (Exception ex) {
			// Any parse or handling failure is reported as channel closed, but the two status
			// flags are left as they were.
			Logggz.printStackTrace(ex);

			if (this.mOnClientListener != null) {
				this.mOnClientListener.onChannelClosed();
			}
		}
	}

	@Override
	public void onWebsocketMessageFragment(WebSocket conn, Framedata fragment) {
		Logggz.i(tag, "onFragment(Framedata fragment),"
				+ "mIdx:" + this.mIdx + ",fragment:" + fragment);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Logggz.i(tag, "onClose(code:" + code + ",reason:" + reason
				+ ",remote:" + remote + ")" + "mIdx:" + this.mIdx);
		onCloseErrorWork();
	}

	@Override
	public void onError(Exception ex) {
		if (ex != null) {
			Logggz.e(tag, "onError(ex:" + ex.getMessage() + ")" + "mIdx:"
					+ this.mIdx);
			Logggz.printStackTrace(ex);
		} else {

			Logggz.e(tag, "onError(:ex==null)" + "mIdx:" + this.mIdx);
		}
		onCloseErrorWork();
	}

	/**
	 * Clearing both flags makes isConnectedAndSignd return false before the listener is told.
	 */
	private void onCloseErrorWork() {
		Logggz.e(tag, "onCloseErrorWork()" + "mIdx:" + this.mIdx);
		this.mConnStatus = false;
		this.mSignStatus = false;

		if (this.mOnClientListener != null) {
			this.mOnClientListener.onChannelClosed();
		}
	}

	public boolean isConnectedAndSignd() {
		Logggz.i(tag, "isConnSignd()," + "mConnStatus:" + this.mConnStatus
				+ ",mSignStatus:" + this.mSignStatus + ")" + "mIdx:"
				+ this.mIdx);
		return this.mConnStatus && this.mSignStatus;
	}

	private void signStart() {
		Logggz.i(tag, "signStart()" + "mIdx:" + this.mIdx);

		this.sendRequest(new WsReqConnHandshake());
	}

	private void signValid() {
		Logggz.i(tag, "signValid()" + "mIdx:" + this.mIdx);
		WsReqConnSign req = new WsReqConnSign();
		// Needs mWsRspHandshake, which the handshake case assigns just before calling this method.
		req.setTimestamp(this.mWsRspHandshake.getTimestampServer());
		req.setSign();
		this.sendRequest(req);
	}

	public void setOnClientListener(OnClientListener l) {
		Logggz.i(tag, "setOnClientListener(" + l + ")" + "mIdx:" + this.mIdx);
		// May be null; every notification checks for null, so events are then dropped.
		this.mOnClientListener = l;
	}
}
