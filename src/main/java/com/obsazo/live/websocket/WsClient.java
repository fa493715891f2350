/*
 * Connection attempts start from connect or reConnect. Each first claims mIsConnecting under
 * mConnectingLock and then runs connectWork, which discards any previous MelviRiaWebSocketClient
 * and connects a new one to a URL chosen by LiveCurrentHelper. The inner listener forwards
 * messages and opens to the outer listener. On a close, if auto-connect is on and the client is
 * missing or not connected and signed, it waits 2 seconds, starts a new attempt and reports
 * reconnecting. Otherwise it reports closed. The live-stop flag and the last URL are static and
 * shared by all instances.
 */
package com.obsazo.live.websocket;

import android.content.Context;

import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.helper.LiveCurrentHelper;
import com.obsazo.live.websocket.item.WsRspBase;

import mobi.melviria.common.util.Logger;

/**
 * Holds one MelviRiaWebSocketClient at a time and reconnects on close while auto-connect is on.
 * mIsConnecting blocks overlapping attempts and is cleared only by the open and close callbacks.
 */
public class WsClient {
    static String tag = WsClient.class.getSimpleName();
    private MelviRiaWebSocketClient mWebSocketClient;
    /**
     * Stays true from the moment connect or reConnect claims an attempt until the inner listener
     * sees an open or a close.
     */
    private Boolean mIsConnecting = false;
    private final Object mConnectingLock = new Object();

    private Context mContext;
    /**
     * Static, so stopping applies to every WsClient. Only reConnect checks it, so an explicit
     * connect still proceeds after a stop.
     */
    private static boolean mIsLiveStop;
    /**
     * Records the URL of the latest attempt, and is set even when that attempt then fails.
     */
    private static String mCurrentWebSocketUrl;


    public void destroy() {
        Logger.d(tag, "destroy()");
        if (mWebSocketClient != null) {
            // mIsConnecting is not touched here. It is cleared only if a callback later reports
            // open or close.
            mWebSocketClient.close();
            mWebSocketClient = null;
        }
    }

    public void connect(Context c) {
        Logger.d(tag, "connect()");

        // Stored so that connectWork, including attempts started by reConnect, can pass it to
        // LiveCurrentHelper to pick a URL.
        mContext = c;

        /** 尝试获取新server */
        synchronized (mConnectingLock) {
            // The check and the set happen under one lock, so two concurrent callers cannot both
            // start an attempt. The loser returns without doing anything.
            if (mIsConnecting) return;
            mIsConnecting = true;
        }
        connectWork();
    }

    public static boolean isLiveStop() {
        return mIsLiveStop;
    }

    /**
     * 设置Live是否已经停止，如果停止则不再重连
     */
    public static void setLiveStop(boolean isLiveStop) {
        mIsLiveStop = isLiveStop;
    }

    private void reConnect() {
        Logger.d(tag, "reConnect(),mIsLiveStop:" + mIsLiveStop);

        /** 如果已经停止，则不进行重连 */
        if (mIsLiveStop) return;

        /** 尝试获取新server */
        synchronized (mConnectingLock) {
            if (mIsConnecting) return;
            mIsConnecting = true;
        }

        /** 等待一段时间后进行重连 */
        try {
            // Blocks the thread that reported the close for 2 seconds before the new attempt. An
            // interrupt only shortens the wait.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        connectWork();

    }

    public static String getCurrentConnectWebSocketUrl() {
        return mCurrentWebSocketUrl;
    }

    private void connectWork() {
        Logger.d(tag, "connectWork()");
        try {
            if (mWebSocketClient != null) {
                // The listener is detached before closing, so events from the discarded client no
                // longer reach mXYWSClientOnClientListener.
                mWebSocketClient.setOnClientListener(null);
                mWebSocketClient.close();
                mWebSocketClient = null;
            }
            // A URL is picked on every attempt through getWebSocketUrlByRandmonOrNext, and the
            // assignment inside the argument stores it for getCurrentConnectWebSocketUrl.
            mWebSocketClient = new MelviRiaWebSocketClient(mCurrentWebSocketUrl = LiveCurrentHelper.getWebSocketUrlByRandmonOrNext(mContext));
            mWebSocketClient.setOnClientListener(mXYWSClientOnClientListener);
            mWebSocketClient.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure while building or connecting takes the same path as a close. The flag is
            // cleared, and with auto-connect on, another attempt follows after 2 seconds.
            mXYWSClientOnClientListener.onChannelClosed();
        }

    }

    public void send(String text) {
        Logger.d(tag, "send(" + text + ")");
        try {
            // With no client, this throws NullPointerException, which is caught and printed, and
            // the text is dropped.
            mWebSocketClient.send(text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isConnected() {
        Logger.d(tag, "isConnected()");
        // Returns true only when a client exists and its isConnectedAndSignd reports true.
        return mWebSocketClient != null && mWebSocketClient.isConnectedAndSignd();
    }

    public boolean isConnecting() {
        return this.mIsConnecting;
    }

    /**
     * Client的Listener
     */
    private OnClientListener mOnClientListener;

    public void setOnClientListener(OnClientListener l) {
        Logger.d(tag, "setOnClientListener(" + l + ")");
        this.mOnClientListener = l;
    }

    public OnClientListener getOnClientListener() {
        return this.mOnClientListener;
    }

    /**
     * 监听来自于XingYuanWebSocketClient的Listener
     * 各消息会最终再转发到Client的Listener中
     */
    private OnClientListener mXYWSClientOnClientListener = new OnClientListener() {

        @Override
        public void onClientMessage(WsRspBase rsp) {
            Logger.d(tag, "mXYWSClientOnClientListener.onClientMessage(rsp:" + rsp + ")");
            if (WsClient.this.mOnClientListener != null) {
                WsClient.this.mOnClientListener.onClientMessage(rsp);
            }
        }

        @Override
        public void onChannelOpened() {
            Logger.d(tag, "mXYWSClientOnClientListener.onChannelOpened()");
            synchronized (WsClient.this.mConnectingLock) {
                // Cleared under the same lock that connect and reConnect use, so the next attempt
                // can claim it.
                WsClient.this.mIsConnecting = false;
            }

            if (WsClient.this.mOnClientListener != null) {
                WsClient.this.mOnClientListener.onChannelOpened();
            }
        }

        @Override
        public void onChannelReConnecting() {

        }

        @Override
        public void onChannelClosed() {
            Logger.d(tag, "mXYWSClientOnClientListener.onChannelClosed()");
            synchronized (WsClient.this.mConnectingLock) {
                WsClient.this.mIsConnecting = false;
            }

            if (LiveCurrentData.liveWebSocketIsAutoConnect()) {
                // For example, after destroy the client is null, so with auto-connect on this
                // branch reconnects. A client that still reports connected and signed gets neither
                // a reconnect nor a closed notice.
                if (WsClient.this.mWebSocketClient == null
                        || !WsClient.this.mWebSocketClient.isConnectedAndSignd()) {
                    // Runs before the outer listener is told. That listener therefore hears
                    // reconnecting only after the 2-second wait and the new attempt, and it hears
                    // it even when reConnect returned early because the live was stopped or an
                    // attempt was already claimed.
                    reConnect();
                    if (WsClient.this.mOnClientListener != null) {
                        WsClient.this.mOnClientListener.onChannelReConnecting();
                    }
                }
            } else {
                // The outer listener hears a close only when auto-connect is off.
                if (WsClient.this.mOnClientListener != null) {
                    WsClient.this.mOnClientListener.onChannelClosed();
                }
            }

        }
    };
}
