/*
 * Request for the watchers operation; it adds no fields to WsReqBase.
 */
package com.obsazo.live.websocket.item;

public class WsReqViewOnline extends WsReqBase
{
	public WsReqViewOnline()
	{
		super(OptionType.watchers);
	}
}
