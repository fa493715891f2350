/*
 * Callbacks for parsed replies and the channel's open, closed and reconnecting states.
 */
package com.obsazo.live.websocket;

import com.obsazo.live.websocket.item.WsRspBase;

public interface OnClientListener {

	void onClientMessage(WsRspBase rsp);
	
	void onChannelOpened();
	void onChannelClosed();
	
	void onChannelReConnecting();
}
