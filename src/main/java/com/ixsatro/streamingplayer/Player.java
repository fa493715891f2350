package com.ixsatro.streamingplayer;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The player under StreamingPlayer. Its decoder is native and not in this build, so this does the
 * network half in Java: it connects to the url's host (http and https with a GET, any other scheme,
 * such as rtmp, by a connection to its port), reads what arrives and reports the states that
 * StreamingPlayer knows: 1 connecting, 2 connected, 5 playing, 8 seek failed, 9 timeout,
 * 11 connection failed, 12 stopped by error (param: the HTTP status, or -1), 13 stopped by EOF.
 * Nothing is decoded, so no frame or audio is handed on, the duration is unknown (0), a seek fails
 * and the play time is the time spent playing.
 */
public class Player {

    public interface OnCallbackListener {
        void onStateChanged(int state, int param);

        void onPlayTimeChanged(float second);

        void onVideoRefresh();

        int onAudioPlay(byte[] bytes, int audioSize, int speed_up);

        int onInitAudioTrack(int channels, int samplerate);
    }

    private static final String TAG = "(04)" + Player.class.getSimpleName();

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TICK_MS = 1000;
    /** A failed connect is reported no sooner than this, since callers answer it with a new play. */
    private static final long RETRY_INTERVAL_MS = 2000;

    private OnCallbackListener mListener;
    /** The thread of the current play; a thread that is no longer current reports nothing. */
    private volatile Thread mWorker;
    private volatile Socket mSocket;

    private boolean mPaused;
    /** Play time in ms up to the last pause, and when the clock last started. */
    private long mPlayedMs;
    private long mClockStart;

    private int mWidth;
    private int mHeight;

    public void setOnCallbackListener(OnCallbackListener l) {
        mListener = l;
    }

    /**
     * Returns 0 when the play starts, -1 when the url names no host. live and cache (the folder for
     * decoded media) serve the decoder.
     */
    public int nativePlay(String url, int live, String cache) {
        final Uri uri = Uri.parse(url);
        if (uri.getHost() == null) {
            return -1;
        }
        nativeStop();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                stream(uri);
            }
        }, TAG);
        mWorker = worker;
        worker.start();
        return 0;
    }

    public void nativeStop() {
        Thread worker = mWorker;
        mWorker = null;
        closeSocket();
        if (worker != null) {
            worker.interrupt();
        }
    }

    public synchronized void nativePause() {
        if (!mPaused) {
            mPaused = true;
            mPlayedMs += SystemClock.elapsedRealtime() - mClockStart;
        }
    }

    public synchronized void nativeResume() {
        if (mPaused) {
            mPaused = false;
            mClockStart = SystemClock.elapsedRealtime();
        }
    }

    public void nativeSeek(float second) {
        report(mWorker, 8, 0);
    }

    /** The size decoded frames are scaled to. */
    public void nativeSetResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    private synchronized float playTime() {
        long ms = mPlayedMs + (mPaused ? 0 : SystemClock.elapsedRealtime() - mClockStart);
        return ms / 1000f;
    }

    private void stream(Uri uri) {
        Thread self = Thread.currentThread();
        report(self, 1, 0);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        boolean http = scheme.equals("http") || scheme.equals("https");
        int port = uri.getPort() != -1 ? uri.getPort()
                : scheme.equals("https") ? 443 : http ? 80 : scheme.equals("rtsp") ? 554 : 1935;
        long started = SystemClock.elapsedRealtime();
        Socket socket = null;
        try {
            socket = scheme.equals("https") ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            mSocket = socket;
            socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(CONNECT_TIMEOUT_MS);
            if (socket instanceof SSLSocket) {
                SSLSocket ssl = (SSLSocket) socket;
                ssl.startHandshake();
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(uri.getHost(), ssl.getSession())) {
                    throw new SSLPeerUnverifiedException("certificate does not match " + uri.getHost());
                }
            }
            InputStream in = socket.getInputStream();
            if (http) {
                OutputStream out = socket.getOutputStream();
                String path = uri.getEncodedPath() == null || uri.getEncodedPath().length() == 0 ? "/"
                        : uri.getEncodedPath();
                if (uri.getEncodedQuery() != null) {
                    path += "?" + uri.getEncodedQuery();
                }
                out.write(("GET " + path + " HTTP/1.0\r\nHost: " + uri.getHost() + "\r\n\r\n").getBytes("UTF-8"));
                out.flush();
                int status = readStatus(in);
                if (status / 100 != 2) {
                    report(self, 12, status);
                    return;
                }
            }
            socket.setSoTimeout(READ_TICK_MS);
            report(self, 2, 0);
            synchronized (this) {
                mPaused = false;
                mPlayedMs = 0;
                mClockStart = SystemClock.elapsedRealtime();
            }
            report(self, 5, 0);
            byte[] buffer = new byte[8192];
            float reported = 0;
            while (mWorker == self) {
                try {
                    // The bytes would go to the decoder; there is none, so they are dropped.
                    if (in.read(buffer) < 0) {
                        report(self, 13, 0);
                        return;
                    }
                } catch (SocketTimeoutException e) {
                    // Nothing arrived within the tick; the clock still moves.
                }
                float second = playTime();
                if ((int) second != (int) reported && mWorker == self) {
                    reported = second;
                    mListener.onPlayTimeChanged(second);
                }
            }
        } catch (SocketTimeoutException e) {
            report(self, 9, 0);
        } catch (IOException e) {
            if (mWorker != self) {
                return;
            }
            if (socket == null || !socket.isConnected()) {
                try {
                    Thread.sleep(Math.max(0, RETRY_INTERVAL_MS - (SystemClock.elapsedRealtime() - started)));
                } catch (InterruptedException stopped) {
                    return;
                }
                report(self, 11, 0);
            } else {
                Log.e(TAG, "read failed: " + e);
                report(self, 12, -1);
            }
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }

    /** Reads the response head and returns its status code. */
    private static int readStatus(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            head.append((char) c);
            if (head.length() >= 4 && head.lastIndexOf("\r\n\r\n") == head.length() - 4) {
                break;
            }
        }
        String[] status = head.toString().split(" ", 3);
        if (status.length < 2 || !status[0].startsWith("HTTP/")) {
            return -1;
        }
        try {
            return Integer.parseInt(status[1].trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void report(Thread worker, int state, int param) {
        if (worker != null && worker == mWorker && mListener != null) {
            mListener.onStateChanged(state, param);
        }
    }

    private void closeSocket() {
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
