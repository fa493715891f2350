/*
 * Declares callbacks for raw socket events: open, text message, fragment, close with code and
 * reason, and error.
 */
package com.obsazo.live.websocket;

import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public interface WebSocketClientListener {
	void onOpen(ServerHandshake handshakedata);

	void onMessage(String message);

	void onFragment(Framedata fragment);

	void onClose(int code, String reason, boolean remote);

	void onError(Exception ex);
}
