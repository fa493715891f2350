/*
 * Bound service bridging a WebSocket client and the live activity through Messenger messages.
 * onCreate starts the client connection and onDestroy closes it. The activity sends
 * MSG_REGISTER_CLIENT to set where replies go and MSG_REQUEST to send text over the socket. Socket
 * messages and channel events come back through the listener and are forwarded to the activity's
 * Messenger with the matching code; if that send fails, the service asks the activity to bind
 * again. The client, activity and activity Messenger are static, so they are shared across service
 * instances.
 */
package com.obsazo.live.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.websocket.OnClientListener;
import com.obsazo.live.websocket.WsClient2;
import com.obsazo.live.websocket.item.WsRspBase;

import mobi.melviria.common.util.Logger;

public class MessengerService2 extends Service {

    static String tag = MessengerService2.class.getSimpleName();

    public static final int MSG_TESTING = -1;

    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;

    /**
     * Requests and responses both use 301; the direction is given by which Messenger receives the
     * message.
     */
    public static final int MSG_REQUEST = 301;
    public static final int MSG_RESPONSE = 301;
    public static final int ON_CHANNEL_OPENED = 302;
    public static final int ON_CHANNEL_CLOSED = 303;
    public static final int ON_CHANNEL_RECONNECTING = 304;

    private static LiveActivity mLiveActivity;
    private static Messenger mActivityMessenger;
    /**
     * Created once per process and reused each time the service is created.
     */
    private static WsClient2 mClient = new WsClient2();

    /**
     * Must run before socket events are forwarded, or receive finds no Messenger; a null
     * liveActivity throws on the next line.
     */
    static public void setLiveActivity(LiveActivity liveActivity) {
        Logger.i(tag, "setLiveActivity(liveActivity:" + liveActivity + ")");
        mLiveActivity = liveActivity;
        mActivityMessenger = mLiveActivity.mMessenger;
    }

    @Override
    public void onCreate() {
        Logger.i(tag, "onCreate()");
        startWebSocketClientConnect();
    }

    @Override
    public void onDestroy() {
        Logger.i(tag, "onDestroy()");
        closeWebSocketClientConnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i(tag, "onBind(" + intent + ")");
        // Clients reach IncomingHandler through this binder.
        return mMessenger.getBinder();
    }

    public int mValue = 0;

    class IncomingHandler extends Handler { // Handler of incoming messages from clients.
        @Override
        public void handleMessage(Message msg) {
            Logger.i(tag, "IncomingHandler.handleMessage(" + msg + ")");
            try {
                switch (msg.what) {
                    case MSG_REGISTER_CLIENT:
                        // Replaces the Messenger taken from setLiveActivity; later events go to
                        // this replyTo.
                        mActivityMessenger = msg.replyTo;
                        break;
                    // Leaves the current Messenger in place, so events keep going to it.
                    case MSG_UNREGISTER_CLIENT:
                        break;
                    case MSG_REQUEST:
                        Logger.i(tag, "Service中收到Activity消息:" + msg.obj);
                        try {
                            // String concatenation turns a null obj into "null"; send failures are
                            // only printed.
                            mClient.send("" + msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_TESTING:
                        break;
                    default:
                        Logger.e(tag, "!!!Service中收到未处理的Activity消息:" + msg);
                        // Unknown codes are logged, then passed to Handler's default handling,
                        // which does nothing.
                        super.handleMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created when the instance is constructed, so each bind of this instance gets the same
     * binder.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    private void startWebSocketClientConnect() {
        // The auto-connect flag is set before connecting and cleared before destroying, mirroring
        // each other.
        LiveCurrentData.liveWebSocketAutoConnectStart();
        // Set only if none exists; because mClient is static, a recreated service keeps the first
        // listener, which still works since receive uses only static fields.
        if (mClient.getOnClientListener() == null) {
            mClient.setOnClientListener(mOnClientListener);
        }
        mClient.connect(this);
    }

    private void closeWebSocketClientConnect() {
        LiveCurrentData.liveWebSocketAutoConnectClose();
        if (mClient != null) {
            mClient.destroy();
        }
    }

    /**
     * Maps each client callback to a message code for the activity.
     */
    private OnClientListener mOnClientListener = new OnClientListener() {

        @Override
        public void onClientMessage(WsRspBase item) {
            Logger.i("MessengerService", "Service中收到Socket消息:" + item.getJson());
            // Sent as MSG_RESPONSE with the WsRspBase in obj.
            receive(MSG_RESPONSE, item);
        }

        @Override
        public void onChannelOpened() {
            Logger.i("MessengerService", "WebSocket Channel Openned");
            receive(ON_CHANNEL_OPENED);
        }

        @Override
        public void onChannelReConnecting() {
            Logger.i("MessengerService", "WebSocket Channel ReOpen");
            receive(ON_CHANNEL_RECONNECTING);
        }

        @Override
        public void onChannelClosed() {
            Logger.i("MessengerService", "WebSocket Channel Closed");
            receive(ON_CHANNEL_CLOSED);
        }
    };

    private void receive(int what, WsRspBase item) {
        try {
            // Pooled Message with arg1 and arg2 unused; the payload travels in obj.
            Message msgToAcitivity = Message.obtain(null, what, 0, 0);
            msgToAcitivity.obj = item;
            // With no Messenger set, this throws and the catch below triggers a rebind.
            mActivityMessenger.send(msgToAcitivity);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("MessengerService", "Service向Activity中发送消息时发生异常！！！！" + e.getMessage());
            try {
                if (mLiveActivity != null) {
                    // Recovery is left to the activity's doBindService; failures there are only
                    // printed.
                    mLiveActivity.doBindService();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Same as the overload above, for channel events that carry no payload.
     */
    private void receive(int what) {
        try {
            Message msgToAcitivity = Message.obtain(null, what, 0, 0);
            mActivityMessenger.send(msgToAcitivity);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("MessengerService", "Service向Activity中发送消息时发生异常！！！！" + e.getMessage());
            try {
                if (mLiveActivity != null) {
                    mLiveActivity.doBindService();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}
