/*
 * Response type that adds nothing to WsRspBase, so parsing into it keeps only the common fields.
 */
package com.obsazo.live.websocket.item;

public class _WsRspUserRanking extends WsRspBase
{
}
