// Stand-in for the kuplay IP camera SDK's IPCamera (not served anywhere), the pusher that sends
// the camera's video to a live address. Nothing is captured: start opens a push stream (an HTTP
// POST) to the listener's live address and holds it open until stop, which ends it and waits for
// the push to close; no frame is dropped. The upload speed test is real: it posts data to the
// given address for the given time.
package com.kuplay.ipcamera;

import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IPCamera {
    private static final int CAMERA_BACK = 1;

    private static final int SPEED_TEST_BLOCK = 16 * 1024;

    private static final IPCamera sInstance = new IPCamera();

    private IPCameraListener mListener;
    private SurfaceHolder mHolder;
    private int mVideoFramerate;
    private int mVideoBitrate;
    private int mCameraType = CAMERA_BACK;
    private IPCameraSize mSize;
    private boolean mFlashOn;
    private volatile boolean mStarted;
    private Thread mPush;

    public static IPCamera getInstance() {
        return sInstance;
    }

    public void setListener(IPCameraListener listener) {
        mListener = listener;
    }

    public void setHolder(SurfaceHolder holder) {
        mHolder = holder;
    }

    public void setVideoFramerate(int framerate) {
        mVideoFramerate = framerate;
    }

    public void setVideoBitrate(int bitrate) {
        mVideoBitrate = bitrate;
    }

    /** cameraType is 1 for the back camera, 2 for the front one; size is the capture size. */
    public void setParams(boolean enable, int cameraType, int mode, IPCameraSize size) {
        mCameraType = cameraType;
        mSize = size;
    }

    public int getCameraType() {
        return mCameraType;
    }

    public boolean getCameraFlashON() {
        return mFlashOn;
    }

    public void setCameraFlashON(boolean on) {
        mFlashOn = on;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        final IPCameraListener listener = mListener;
        final String url = listener != null ? listener.getLiveUrl() : null;
        mPush = new Thread(new Runnable() {
            @Override
            public void run() {
                push(listener, url);
            }
        });
        mPush.start();
    }

    private void push(IPCameraListener listener, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setChunkedStreamingMode(SPEED_TEST_BLOCK);
            OutputStream out = conn.getOutputStream();
            if (listener != null) {
                listener.onConnected();
                listener.onStarted();
            }
            synchronized (this) {
                while (mStarted) {
                    wait();
                }
            }
            out.close();
            conn.getResponseCode();
            if (listener != null) {
                listener.onStoped();
            }
        } catch (Exception e) {
            mStarted = false;
            if (listener != null) {
                listener.onDisconnected();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void stop() {
        Thread push = mPush;
        synchronized (this) {
            if (!mStarted) {
                return;
            }
            mStarted = false;
            notifyAll();
        }
        try {
            push.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void restart() {
        stop();
        start();
    }

    public float getVideoFrameDropRate() {
        return 0f;
    }

    public float getAudioFrameDropRate() {
        return 0f;
    }

    /** Bytes sent per second. */
    public long getSendRate() {
        return 0;
    }

    /**
     * Posts data to url for the given seconds and returns the lowest, average and highest upload
     * speed over each second, in bytes per second; all 0 when the upload fails.
     */
    public long[] upSpeedTest(String url, int seconds) {
        long[] speeds = new long[3];
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setChunkedStreamingMode(SPEED_TEST_BLOCK);
            OutputStream out = conn.getOutputStream();
            byte[] block = new byte[SPEED_TEST_BLOCK];
            long start = System.currentTimeMillis();
            long now = start;
            long secondStart = start;
            long secondBytes = 0;
            long total = 0;
            long min = Long.MAX_VALUE;
            long max = 0;
            while (now - start < seconds * 1000L) {
                out.write(block);
                secondBytes += block.length;
                total += block.length;
                now = System.currentTimeMillis();
                if (now - secondStart >= 1000) {
                    long speed = secondBytes * 1000 / (now - secondStart);
                    min = Math.min(min, speed);
                    max = Math.max(max, speed);
                    secondStart = now;
                    secondBytes = 0;
                }
            }
            out.close();
            conn.getResponseCode();
            speeds[1] = total * 1000 / Math.max(1, now - start);
            speeds[0] = min == Long.MAX_VALUE ? speeds[1] : min;
            speeds[2] = Math.max(max, speeds[1]);
        } catch (IOException e) {
            speeds = new long[3];
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return speeds;
    }
}
