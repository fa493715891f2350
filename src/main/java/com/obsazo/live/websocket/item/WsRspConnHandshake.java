/*
 * Handshake response that carries only the common WsRspBase fields.
 */
package com.obsazo.live.websocket.item;

public class WsRspConnHandshake extends WsRspBase
{

    public WsRspConnHandshake()
    {
    }

}
