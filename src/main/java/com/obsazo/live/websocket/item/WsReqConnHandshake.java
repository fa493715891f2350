/*
 * Request message for the handshake operation; it adds no fields to WsReqBase.
 */
package com.obsazo.live.websocket.item;

public class WsReqConnHandshake extends WsReqBase
{
    public WsReqConnHandshake()
    {
        super(OptionType.handshake);
    }
 
}
