// Stand-in for LibVLC (not served as a library; its natives cannot be had). It decodes and draws
// nothing: it keeps the media list, the settings and a play clock, and reports buffering, playing,
// paused, stopped and time changes through EventHandler as it is told to play, pause, stop or seek.
// Nothing is read from the media, so its length is unknown (0), it cannot be seeked and it never
// reaches an end on its own.
package org.videolan.libvlc;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private static LibVLC sInstance;

    private Context mContext;
    private List<Media> mMediaList = new ArrayList<Media>();
    private Media mMedia;
    private Surface mSurface;
    private IVideoPlayer mVideoPlayer;
    private int mHardwareAcceleration;
    private int mNetworkCaching;
    private int mAutoRefreshing;
    private boolean mActivityCreated;

    private boolean mPlaying;
    private boolean mStopped = true;
    private float mRate = 1f;
    /** Play time in ms when the clock last started or stopped. */
    private long mTime;
    private long mClockStart;

    public static synchronized LibVLC getInstance() {
        if (sInstance == null) {
            sInstance = new LibVLC();
        }
        return sInstance;
    }

    public void init(Context context) throws LibVlcException {
        if (context == null) {
            throw new LibVlcException("no context");
        }
        mContext = context.getApplicationContext();
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
        mSurface = surface;
        mVideoPlayer = player;
    }

    public void detachSurface() {
        mSurface = null;
        mVideoPlayer = null;
    }

    public void setHardwareAcceleration(int hardwareAcceleration) {
        mHardwareAcceleration = hardwareAcceleration;
    }

    public void eventVideoPlayerActivityCreated(boolean created) {
        mActivityCreated = created;
    }

    public void setNetworkCaching(int networkCaching) {
        mNetworkCaching = networkCaching;
    }

    public void setAutoRefreshing(int autoRefreshing) {
        mAutoRefreshing = autoRefreshing;
    }

    public static void sendMouseEvent(int action, int button, int x, int y) {
        // There is no video output here to take the event.
    }

    /** Starts a new, empty media list. */
    public void setMediaList() {
        mMediaList = new ArrayList<Media>();
    }

    public List<Media> getMediaList() {
        return mMediaList;
    }

    public synchronized void playIndex(int position) {
        stop();
        mMedia = mMediaList.get(position);
        Bundle b = new Bundle();
        b.putFloat("data", 100f);
        EventHandler.getInstance().callback(EventHandler.MediaPlayerBuffering, b);
        play();
    }

    public synchronized void play() {
        if (mMedia == null || mPlaying) {
            return;
        }
        if (mStopped) {
            mTime = 0;
            mStopped = false;
        }
        mClockStart = SystemClock.elapsedRealtime();
        mPlaying = true;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, new Bundle());
    }

    public synchronized void pause() {
        if (!mPlaying) {
            return;
        }
        mTime = getTime();
        mPlaying = false;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, new Bundle());
    }

    public synchronized void stop() {
        if (mStopped) {
            return;
        }
        mPlaying = false;
        mStopped = true;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped, new Bundle());
    }

    public synchronized boolean isPlaying() {
        return mPlaying;
    }

    public boolean isSeekable() {
        return getLength() > 0;
    }

    public long getLength() {
        return 0;
    }

    public synchronized long getTime() {
        if (!mPlaying) {
            return mTime;
        }
        return mTime + (long) ((SystemClock.elapsedRealtime() - mClockStart) * mRate);
    }

    public synchronized void setTime(long time) {
        mTime = time;
        mClockStart = SystemClock.elapsedRealtime();
        Bundle b = new Bundle();
        b.putLong("data", time);
        EventHandler.getInstance().callback(EventHandler.MediaPlayerTimeChanged, b);
    }

    public synchronized void setRate(float rate) {
        mTime = getTime();
        mClockStart = SystemClock.elapsedRealtime();
        mRate = rate;
    }
}
