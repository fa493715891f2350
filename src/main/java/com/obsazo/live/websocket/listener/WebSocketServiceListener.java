/*
 * Single callback for text messages delivered by the service.
 */
package com.obsazo.live.websocket.listener;

/**
 * 服务接收消息接口
 */
public interface WebSocketServiceListener {
    public void onMessage(String message);
}
