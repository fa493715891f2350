/*
 * Wraps a native Player for playback from a URL. The public control methods (play, stop, pause,
 * resume, seek) set a numeric state and call the matching native method. The native side reports
 * back through onStateChanged, onPlayTimeChanged, onVideoRefresh, onInitAudioTrack and
 * onAudioPlay. Those callbacks update the same mState, forward events to the
 * StreamingPlayerListener, redraw the PlayerView and feed PCM audio into an AudioTrack.
 * onInitAudioTrack must build the track before onAudioPlay can output anything. Every touch of the
 * track is serialized on audioLock, so control calls and audio callbacks never use it at the same
 * time.
 */
package com.ixsatro.streamingplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.widget.FrameLayout;

import org.vinuxproject.sonic.Sonic;

public class StreamingPlayer implements Player.OnCallbackListener {

    /**
     * Static, so one lock is shared by every instance. Every read or write of mAudioTrack in this
     * class happens inside synchronized(audioLock).
     */
    public static final Object audioLock = new Object();

    private static final String TAG = "(04)" + StreamingPlayer.class.getSimpleName();

    private final static int AUDIO_BITPERSAMPLE = 16;// AudioFormat.ENCODING_PCM_8BIT,
                                                       // AudioFormat.ENCODING_PCM_16BIT
    private final static int AUDIO_FORMATE = 2;

    private Context mContext;
    private StreamingPlayerListener mListener;
    private Player mPlayer;
    private PlayerView mPlayerview;

    private String mUrl;
    private boolean mLive;

    /**
     * play sets 1, pause sets 6 and stop sets 14, and onStateChanged stores any native code. The
     * queries read it by range: up to 2 is connecting, 3 to 10 except 6 is playing, 6 is paused,
     * 11 to 13 is finished, and 14 is stopped.
     */
    private int mState;
    private int mError;
    /**
     * The state in force before pause, so resume can put it back.
     */
    private int mOldState;

    // about second
    private float mDuration = 0;

    // audio utils
    private AudioTrack mAudioTrack = null;
    private int mAudioSamplerate;// 采样率
    private int mAudioChannelConfig;// 声道数
    private int mAudioChannelCount;// 声道数
    private int mMinBuffSize;// 音频硬件缓冲区大小
    /**
     * Created with each new AudioTrack at speed 2.0, and used only when onAudioPlay is called with
     * speed_up == 1.
     */
    private Sonic sonic = null;

    // construction

    public StreamingPlayer(Context context, FrameLayout screen) {                    //screen相当于view
        mContext = context;
        mPlayer = new Player();                     //封装的类
        mPlayer.setOnCallbackListener(StreamingPlayer.this);
        mPlayerview = new PlayerView(mContext);
        screen.addView(mPlayerview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));   //LayoutParams全屏
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        stop();
    }

    // public interface

    public void setStreamingPlayerListener(StreamingPlayerListener l) {
        mListener = l;          //设置监听器
    }

    public void setViewRatio(int mode) {
        mPlayerview.setScreenFillMode(mode);    //设置相当于view
    }

    public int play(String url, boolean live, String cache) {
        // Parsed as (isConnecting() && mState != 0) || isPlaying(). A fresh instance (mState 0) or
        // one with mState 14 after stop gets through, while mState 1 or 5 returns 0 without
        // restarting.
        if (isConnecting() && mState != 0 || isPlaying()) {
            Log.i(TAG, "already playing");
            return 0;
        }

        mUrl = url;
        mLive = live;
        // Leaving 14 here lets onStateChanged accept native reports again.
        mState = 1;
        mError = 0;
        mDuration = 0;

        int ret = mPlayer.nativePlay(mUrl, mLive ? 1 : 0, cache);
        // A nonzero native result is kept negated in mError and returned unchanged, so ret -3
        // gives mError 3.
        if (0 != ret)
            mError = -ret;
        return ret;                                                   //交由native的nativeplay()方法
    }

    public void stop() {
        // Set before nativeStop, so any state report that arrives during or after the stop is
        // dropped by the isStopped check in onStateChanged.
        mState = 14;
        mPlayer.nativeStop();   //native的nativeStop()方法

        synchronized (audioLock) {
            if (mAudioTrack != null) {
                // Once the track is nulled, onAudioPlay writes nothing until onInitAudioTrack
                // builds a new one.
                mAudioTrack.flush();
                mAudioTrack.stop();         //停止播放
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }
    }

    public void pause() {
        // Repeated pauses don't overwrite the saved state: with state 5, pause saves 5, a second
        // pause keeps 5, and resume restores 5.
        if (mState != 6)
            mOldState = mState;
        mState = 6;                         //等同于枚举
        mPlayer.nativePause();

        synchronized (audioLock) {
            if (mAudioTrack != null) {
                mAudioTrack.pause();
            }
        }
    }

    public void resume() {
        // If pause was never called, mOldState is still 0, which isConnecting counts as
        // connecting.
        mState = mOldState;

        synchronized (audioLock) {
            if (mAudioTrack != null) {
                mAudioTrack.play();
            }
        }

        mPlayer.nativeResume();
    }

    public void seek(float second) {
        mPlayer.nativeSeek(second);
    }

    public void setResolution(int width, int height) {
        mPlayer.nativeSetResolution(width, height);
    }

    public boolean isConnecting() {
        Log.d(TAG, "state:" + mState);
        // True for the fresh value 0, for 1 and 2, and for any negative value.
        if (mState <= 2) {
            return true;
        }
        return false;
    }

    public boolean isPlaying() {
        Log.d(TAG, "state:" + mState);
        // Buffering (3), seek results (7 and 8), timeout (9) and reconnecting (10) all count as
        // playing.
        if (mState >= 3 && mState <= 10 && mState != 6) {
            return true;
        }
        return false;
    }

    public boolean isPaused() {
        Log.d(TAG, "state:" + mState);
        if (mState == 6)
            return true;
        return false;
    }

    public boolean isFinished() {
        Log.d(TAG, "state:" + mState);
        // Matches the connection-failed (11), error (12) and EOF (13) codes in onStateChanged.
        if (mState >= 11 && mState <= 13)
            return true;
        return false;
    }

    public boolean isStopped() {
        Log.d(TAG, "state:" + mState);
        if (mState == 14)
            return true;
        return false;
    }

    public float getDuration() {
        return mDuration;
    }

    // callbacks

    @Override
    public void onStateChanged(int state, int param) {
        // After stop, native reports are ignored until play sets the state to 1 again.
        if (isStopped()) {
            return;
        }
        mState = state;
        // Cleared on every report; only code 12 puts its param back in as the error value.
        mError = 0;
        switch (state) {
        case 1: {
            mListener.onConnecting();
            break;
        }
        case 2: {
            // For code 2, param carries the duration, stored as a float.
            mDuration = param;
            mListener.onConnected();
            break;
        }
        case 3: {
            int percent = param;
            mListener.onBuffering(percent);
            break;
        }
        case 5: {
            mListener.onPlaying();
            break;
        }
        case 9: {
            mListener.onTimeout();
            break;
        }
        case 10: {
            mListener.onReconnecting();
            break;
        }
        case 11: {
            mListener.onConnectionFailed();
            break;
        }
        case 13: {
            mListener.onStoppedByEOF();
            break;
        }
        case 12: {
            mError = param;
            mListener.onStoppedByError();
            break;
        }
        case 7: {
            mListener.onSeekFinished();
            break;
        }
        case 8: {
            mListener.onSeekFailed();
            break;
        }
        // Codes such as 4 and 6 still change mState but call no listener method.
        default:
            break;
        }
    }

    @Override
    public void onPlayTimeChanged(float second) {
        mListener.onPlayTimeChanged(second);
    }

    @Override
    public void onVideoRefresh() {
        mPlayerview.requestRender();
    }

    @Override
    public int onAudioPlay(byte[] bytes, int audioSize, int speed_up) {
        synchronized (audioLock) {
            if (mAudioTrack != null) {
                if (speed_up == 1) {
                    byte[] b = new byte[4096];
                    sonic.putBytes(bytes, audioSize);
                    int available = sonic.availableBytes();
                    if (available > 0) {
                        // The 4096-byte scratch buffer grows to twice the available size when it
                        // is too small: available 6000 gives 12000 bytes, and 6000 are received
                        // and written.
                        if (b.length < available) {
                            b = new byte[available * 2];
                        }
                        sonic.receiveBytes(b, available);
                        mAudioTrack.write(b, 0, available);
                    }
                } else {
                    mAudioTrack.write(bytes, 0, audioSize);
                }
            }
        }
        return 0;
    }

    @Override
    public int onInitAudioTrack(int channels, int samplerate) {
        mAudioSamplerate = samplerate;
        mAudioChannelCount = channels;

        // Any count above 1 uses the stereo layout; otherwise mono. Sonic still gets the raw
        // channel count.
        if (mAudioChannelCount > 1)
            mAudioChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;// 声道数
        else
            mAudioChannelConfig = AudioFormat.CHANNEL_OUT_MONO;// 声道数

        mMinBuffSize = AudioTrack.getMinBufferSize(mAudioSamplerate, mAudioChannelConfig, AUDIO_FORMATE);
        synchronized (audioLock) {
            // A second init for a new stream releases the earlier track before building one for
            // the new format.
            if (mAudioTrack != null) {
                mAudioTrack.release();
                mAudioTrack = null;
            }
            try {                                                       //构造出了audiotrack对象，传入 采样率、单声道立体声、编码格式、缓冲区大小   MODE_STREAM持续播放
                // Streaming track with twice the minimum buffer: a minimum of 3528 bytes gives
                // 7056.
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioSamplerate,
                        mAudioChannelConfig, AUDIO_FORMATE, mMinBuffSize * 2, AudioTrack.MODE_STREAM);
                mAudioTrack.play();

                sonic = new Sonic(mAudioSamplerate, mAudioChannelCount);
                sonic.setSpeed(2.0f);
            } catch (Exception e) {
                Log.e(TAG, "can not create audiotrack");
                mAudioTrack = null;
                return -1;
            }
        }

        // Returns the buffer size actually given to the track.
        return mMinBuffSize * 2;
    }

}
