/*
 * Bridges a WebSocket connection and LiveActivity through a bound Messenger. Creating the service
 * starts the shared static WsClient, and destroying it closes that client. Socket messages and
 * channel events reach mOnClientListener, which wraps them in Messages and sends them to the
 * activity's Messenger. Messages from the activity arrive at IncomingHandler: register stores the
 * reply Messenger, unregister closes the socket, and what 301 sends its obj as text over the
 * socket. If delivery to the activity fails, the service asks the activity to bind again.
 */
package com.obsazo.live.websocket;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.websocket.item.WsRspBase;

import mobi.melviria.common.util.Logger;

public class MessengerService extends Service {
    static String tag = MessengerService.class.getSimpleName();

    public void onCreate() {
        Logger.i(tag, "onCreate()");
        startWebSocketClientConnect();
    }

    public void onDestroy() {
        Logger.i(tag, "onDestroy()");
        closeWebSocketClientConnect();
    }

    /**
     * Activity和Service的Messenger相互引用
     */
    private static WsClient mClient = new WsClient();
    /**
     * These are static, so they outlive a single service instance. They are filled by
     * setLiveActivity, and the Messenger can also be replaced by MSG_REGISTER_CLIENT.
     */
    private static LiveActivity mLiveActivity;
    private static Messenger mActivityMessenger;

    public static final int MSG_REGISTER_CLIENT = 1;        //注册Messenger引用
    public static final int MSG_UNREGISTER_CLIENT = 2;      //反注册Messenger引用
    public static final int MSG_TESTING = -1;
    public static final int MSG_REQUEST = 301;        //发送长连接消息
    /**
     * MSG_REQUEST and MSG_RESPONSE share the value 301. A 301 arriving from the activity carries
     * text to send out, and a 301 sent to the activity carries a WsRspBase.
     */
    public static final int MSG_RESPONSE = 301;      //长连接收到回应消息
    public static final int ON_CHANNEL_OPENED = 302;        //长连接打开
    public static final int ON_CHANNEL_CLOSED = 303;        //长连接关闭
    public static final int ON_CHANNEL_RECONNECTING = 304;        //长连接重连

    /**
     * 初始化引用
     */
    public static void setLiveActivity(LiveActivity liveActivity) {
        Logger.i(tag, "setLiveActivity(liveActivity:" + liveActivity + ")");
        mLiveActivity = liveActivity;
        // Reads the activity's own Messenger directly, so socket events can be delivered before
        // any register message arrives. A null argument throws NullPointerException here.
        mActivityMessenger = mLiveActivity.mMessenger;
    }

    /**
     * Handler of incoming messages from clients.
     * 来自Activity的Message处理器
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Logger.i(tag, "IncomingHandler.handleMessage(" + msg + ")");
            try {
                switch (msg.what) {
                    case MSG_REGISTER_CLIENT:
                        // Replaces whatever Messenger setLiveActivity stored with the sender's
                        // replyTo.
                        mActivityMessenger = msg.replyTo;
                        break;

                    case MSG_UNREGISTER_CLIENT:
                        // Unregistering closes the socket but leaves mActivityMessenger set.
                        closeWebSocketClientConnect();
                        break;

                    case MSG_RESPONSE:
                        Logger.i(tag, "Service中收到Activity消息:" + msg.obj);
                        try {
                            // String concatenation turns a null obj into the text "null".
                            // WsClient.send also catches its own send failures.
                            mClient.send(msg.obj + "");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;

                    case MSG_TESTING:
                        break;

                    default:
                        Logger.e(tag, "!!!Service中收到未处理的Activity消息:" + msg);
                        // Unknown codes are logged and passed to Handler's default handleMessage.
                        super.handleMessage(msg);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     * 发布来自Activity的Message监听时的Messenger
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * When binding to the service, we return an interface to our messenger
     * for sending messages to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.i(tag, "onBind(" + intent + ")");
        // Every bind gets the binder of the same Messenger, so all clients reach the one
        // IncomingHandler.
        return mMessenger.getBinder();
    }

    /**
     * 启动WebSocket等待消息
     */
    private void startWebSocketClientConnect() {
        LiveCurrentData.liveWebSocketAutoConnectStart();
        // mClient is static, so the listener is set only when none is present. The first service
        // instance's listener stays attached through later create/destroy cycles.
        if (mClient.getOnClientListener() == null) {
            mClient.setOnClientListener(mOnClientListener);
        }
        // Returns at once if WsClient already has an attempt in progress.
        mClient.connect(this);
    }

    /**
     * 关闭WebSocket
     */
    private void closeWebSocketClientConnect() {
        // The auto-connect state is changed before destroy. WsClient's close handling reads
        // LiveCurrentData.liveWebSocketIsAutoConnect to choose between reconnecting and reporting
        // the channel closed.
        LiveCurrentData.liveWebSocketAutoConnectClose();
        if (mClient != null) {
            mClient.destroy();
        }
    }

    public int mValue = 0;

    /**
     * 监听来自WebSocket的Message
     */
    private OnClientListener mOnClientListener = new OnClientListener() {
        @Override
        public void onClientMessage(WsRspBase rsp) {
            Logger.i("MelviriaSocketService", "Service中收到Socket消息:" + rsp.getJson());
            // The response object goes to the activity as obj of a MSG_RESPONSE (301) message.
            receive(MSG_RESPONSE, rsp);
        }

        @Override
        public void onChannelOpened() {
            Logger.i("MelviriaSocketService", "WebSocket Channel Openned");
            receive(ON_CHANNEL_OPENED);
        }

        @Override
        public void onChannelReConnecting() {
            Logger.i("MelviriaSocketService", "WebSocket Channel ReOpen");
            receive(ON_CHANNEL_RECONNECTING);
        }

        @Override
        public void onChannelClosed() {
            Logger.i("MelviriaSocketService", "WebSocket Channel Closed");
            receive(ON_CHANNEL_CLOSED);
        }
    };

    /**
     * 接收到消息后发送给Activity
     */
    private void receive(int what, WsRspBase rsp) {
        try {
            // Takes a pooled Message with arg1 and arg2 set to 0. No target Handler is needed
            // because it travels through the Messenger.
            Message replayTo = Message.obtain(null, what, 0, 0);
            replayTo.obj = rsp;
            // A null mActivityMessenger throws NullPointerException, and a Messenger whose process
            // is gone throws RemoteException. Both land in the catch below.
            mActivityMessenger.send(replayTo);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("MelviriaSocketService", "Service向Activity中发送消息时发生异常！！！！" + e.getMessage());
            try {
                if (mLiveActivity != null) {
                    // Recovery only asks the activity to bind again. The message that failed is
                    // dropped, not retried.
                    mLiveActivity.doBindService();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 接收到消息后发送给Activity
     */
    private void receive(int what) {
        // Channel-state notices carry only the what code and no obj.
        try {
            Message replayTo = Message.obtain(null, what, 0, 0);
            mActivityMessenger.send(replayTo);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("MelviriaSocketService", "Service向Activity中发送消息时发生异常！！！！" + e.getMessage());
            try {
                if (mLiveActivity != null) {
                    mLiveActivity.doBindService();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
