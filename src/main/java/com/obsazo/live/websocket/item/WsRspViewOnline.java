/*
 * Watcher count response; getOnlineCount and setOnlineCount read and write the watchers field.
 */
package com.obsazo.live.websocket.item;

public class WsRspViewOnline extends WsRspBase
{
	private int watchers;

	public int getOnlineCount() {
		return watchers;
	}

	public void setOnlineCount(int online_count) {
		this.watchers = online_count;
	}
}
