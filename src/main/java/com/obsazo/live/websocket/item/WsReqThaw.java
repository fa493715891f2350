/*
 * Request for the thaw operation, with no fields of its own beyond WsReqBase.
 */
package com.obsazo.live.websocket.item;

public class WsReqThaw extends WsReqBase
{
    public WsReqThaw()
    {
        super(OptionType.thaw);
    }
}
