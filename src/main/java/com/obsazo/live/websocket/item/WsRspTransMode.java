package com.obsazo.live.websocket.item;

/**
 * The live's mode changed (op transmode); mode 2 freezes the task area.
 */
public class WsRspTransMode extends WsRspBase
{
	private int mode;

	public int getMode() {
		return mode;
	}
}
