/*
 * Declares one callback that receives a raw text message.
 */
package com.obsazo.live.websocket;

public interface WebSocketServiceListener {

	void onMessage(String message);

}
