/*
 * Process-wide single instance built with the initialization-on-demand holder idiom: the nested
 * holder class is loaded, and the instance created, only on the first getInstance call. It also
 * declares a callback type that receives a Socket.
 */
package com.privovan.xx;

import java.net.Socket;

class SingletonSocket {

    private Socket mSocket;

    private SingletonSocket() {
    }

    private static class SocketHolder {
        private static final SingletonSocket INSTANCE = new SingletonSocket();
    }

    public static final SingletonSocket getInstance() {
        return SocketHolder.INSTANCE;
    }

    public interface OnSocketConnectListener {
        void onSocketConnect(Socket socket);
    }
}
