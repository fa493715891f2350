/*
 * Callbacks a WebSocket client receives for open, text message, error, frame fragment and close
 * events from the org.java_websocket library.
 */
package com.obsazo.live.websocket.listener;

import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public interface WebSocketClientListener {
	public void onOpen(ServerHandshake serverHandshake);
    public void onMessage(String message);
    public void onError(Exception e);
    public void onFragment(Framedata fragment);
    public void onClose(int code, String reason, boolean remote);
}
