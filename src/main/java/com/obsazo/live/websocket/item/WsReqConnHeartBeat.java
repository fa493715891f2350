/*
 * Request message for the heartbeat option, carrying a numeric request id set by the sender.
 */
package com.obsazo.live.websocket.item;

public class WsReqConnHeartBeat extends WsReqBase {

	public WsReqConnHeartBeat() {
		super(OptionType.heartbeat);
	}
	
	private long requestid;

	public long getRequestid() {
		return requestid;
	}

	public void setRequestid(long requestid) {
		this.requestid = requestid;
	}
}
