/*
 * Request for the getrank operation, carrying no fields beyond those of WsReqBase.
 */
package com.obsazo.live.websocket.item;

public class WsReqGetRank extends WsReqBase
{
    public WsReqGetRank()
    {
        super(OptionType.getrank);
    }
}
