/*
 * Wraps the shared LibVLC player in a view that inflates a layout holding a SurfaceView. Player
 * events arrive through the global EventHandler at a handler that forwards them by event code to
 * an optional listener. When the surface changes, it is attached to LibVLC, and loadMedia replaces
 * the media list with one item and plays it. Hosts call callOnActivityCreated after creation and
 * callOnActivityDestroyed at the end; the latter unregisters the handler and detaches the surface.
 */
package com.ixsatro.vplayerlib;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.obsazo.android.R;
import com.ixsatro.vplayerlib.interfaces.IVideoViewEventHandler;
import com.ixsatro.vplayerlib.vlcutil.VLCInstance;
import com.ixsatro.vplayerlib.vlcutil.WeakHandler;

import mobi.melviria.common.util.Logggz;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Media;

public class VideoView extends FrameLayout implements IVideoPlayer {
    private final static String TAG = "VideoView";

    /**
     * A message is dropped when getOwner yields no view or when no listener has been set on that
     * view.
     */
    private static class VideoPlayerEventHandler extends WeakHandler<VideoView> {
        public VideoPlayerEventHandler(VideoView owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoView player = getOwner();

            if (player == null || player.mEventHandler == null)
                return;

            // The event code is read from the message Bundle under "event", and position,
            // buffering and time payloads are read under "data". Codes not listed here are
            // ignored.
            switch (msg.getData().getInt("event")) {
                case 268:
                    float pos = msg.getData().getFloat("data");
                    player.mEventHandler.onMediaPlayerPositionChanged(pos);
                    break;
                case 259:
                    float cache = msg.getData().getFloat("data");
                    player.mEventHandler.onMediaPlayerBuffering(cache);
                    break;
                case 267:
                    float time = msg.getData().getLong("data");
                    player.mEventHandler.onMediaPlayerTimeChanged(time);
                    break;
                case 260:
                    player.mEventHandler.onMediaPlayerPlaying();
                    break;
                case 261:
                    player.mEventHandler.onMediaPlayerPaused();
                    break;
                case 262:
                    player.mEventHandler.onMediaPlayerStopped();
                    break;
                case 266:
                    player.mEventHandler.onMediaPlayerEncounteredError();
                    break;
                case 265:
                    player.mEventHandler.onMediaPlayerEndReached();
                    break;
                // This is the same code that eventHardwareAccelerationError posts, so that call
                // reaches the listener the same way as player events.
                case 12288:
                    player.mEventHandler.onHardwareAcceleationError();
                    break;
            }
        }

    }

    /**
     * One instance per view; init registers it with the global EventHandler and
     * callOnActivityDestroyed removes it.
     */
    final private Handler eventHandler = new VideoPlayerEventHandler(this);
    private IVideoViewEventHandler mEventHandler; //视频事件监听
    private String mLocation;//视频路径
    private SurfaceHolder mSurfaceHolder;
    private LibVLC mLibVLC;
    private SurfaceView mSurface;
    private FrameLayout mSurfaceFrame;
    /**
     * Only surfaceChanged acts. It logs the format and size and hands the new Surface to LibVLC,
     * with this view as the IVideoPlayer that receives setSurfaceSize.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            if (format == PixelFormat.RGBX_8888)
                Logggz.d(TAG, "Pixel format is RGBX_8888");
            else if (format == PixelFormat.RGB_565)
                Logggz.d(TAG, "Pixel format is RGB_565");
            else if (format == ImageFormat.YV12)
                Logggz.d(TAG, "Pixel format is YV12");
            else
                Logggz.d(TAG, "Pixel format is other/unknown");

            Logggz.d(TAG, "surfaceChanged" + "  width=" + width + ", height="
                    + height);

            if (mLibVLC != null) {
                mLibVLC.attachSurface(holder.getSurface(), VideoView.this);
            }
        }
    };

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The shared LibVLC instance is obtained first. If that throws, init logs and returns before
     * inflating, so the surface fields stay null, no callback is added and the event handler is
     * not registered.
     */
    private void init(Context context) {
        try {
            mLibVLC = VLCInstance.getLibVlcInstance();
        } catch (LibVlcException e) {
            Logggz.d(TAG, "LibVLC initialisation failed");
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.ysx_vplayerlib_videoview, this, true);
        mSurface = (SurfaceView) view.findViewById(R.id.ysx_vplayerlib_videoview_vplayer);
        mSurfaceHolder = mSurface.getHolder();
        // Requests RGBX_8888; surfaceChanged logs the format actually in effect.
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        mSurfaceHolder.addCallback(mSurfaceCallback);
        mSurfaceFrame = (FrameLayout) view.findViewById(R.id.ysx_vplayerlib_videoview_playerSurfaceFrame);

        EventHandler.getInstance().addHandler(eventHandler);
    }

    public void callOnActivityCreated() {
        // Passes 0, the same value setHWAcceleration(false) uses, before telling LibVLC the player
        // activity exists.
        mLibVLC.setHardwareAcceleration(0);
        mLibVLC.eventVideoPlayerActivityCreated(true);
    }

    public void callOnActivityDestroyed() {
        // The handler is removed first so that no further events reach the listener while the
        // surface is detached.
        EventHandler.getInstance().removeHandler(eventHandler);
        mLibVLC.detachSurface();
        mLibVLC.eventVideoPlayerActivityCreated(false);
    }

    public void setVideoEventHandler(IVideoViewEventHandler eventHandler) {
        this.mEventHandler = eventHandler;
    }

    public void setHWAcceleration(boolean hw_acceleration) {
        if (hw_acceleration) {
            // A value of true maps to 2 and false maps to 0; no other values are passed.
            mLibVLC.setHardwareAcceleration(2);
        } else {
            mLibVLC.setHardwareAcceleration(0);
        }
    }

    public void setNetworkCaching(int caching_duration) {
        try {
            // Exceptions from LibVLC are logged here and not propagated to the caller.
            mLibVLC.setNetworkCaching(caching_duration);
        } catch (Exception e) {
            Logggz.printStackTrace(e);
        }
    }

    public void setautoRefreshing(int autoRefreshing) {
        mLibVLC.setAutoRefreshing(autoRefreshing);
    }

    public void pause() {
        mLibVLC.pause();
    }

    public void play() {
        mLibVLC.play();
    }

    public void stop() {
        mLibVLC.stop();
    }

    public boolean isSeekable() {
        return mLibVLC.isSeekable();
    }

    public boolean isPlaying() {
        return mLibVLC.isPlaying();
    }

    public void seek(long time) {
        mLibVLC.setTime(time);
    }

    public long getCurrentTime() {
        // This is the only getter that tolerates a missing player; it returns 0 instead of calling
        // LibVLC.
        if (mLibVLC == null) {
            return 0L;
        } else {
            return mLibVLC.getTime();
        }
    }

    public long getVideoLength() {
        return mLibVLC.getLength();
    }

    /**
     * Each call replaces whatever was loaded before and starts playback at once through load.
     */
    public void loadMedia(String url) {
        mLocation = url;
        load();
    }

    @Override
    public void setSurfaceSize(int width, int height, final int visible_width,
                               final int visible_height, final int par_num, final int par_den) {

        // A zero width or height means there is nothing to size yet, so nothing is forwarded to
        // the listener.
        if (width * height == 0)
            return;
        if (mEventHandler != null) {
            mEventHandler.setSurfaceSize(width, height, visible_width, visible_height, par_num, par_den);
        }
    }

    /**
     * Posts the code with an empty Bundle through the global EventHandler, so the listener's
     * onHardwareAcceleationError is called on the handler rather than directly.
     */
    public void eventHardwareAccelerationError() {
        EventHandler em = EventHandler.getInstance();
        Bundle b = new Bundle();
        em.callback(12288, b);
    }

    public void setRate(float rate) {
        mLibVLC.setRate(rate);
    }

    /**
     * Fixes the surface buffer at the control size, then centres the surface. It computes w = sufh
     * * controlW / controlH, for example 1080 * 1280 / 720 = 1920, and with sufw 2400 that gives a
     * margin of 240 on each side. When sufw is 0 no margins are set. The surface frame is then
     * resized to videoW by videoH. controlH must not be zero, or the integer division throws.
     */
    public void setControlSize(int controlW, int controlH, int mScreenWidth, int mScreenHeight, int videoW, int videoH, int sufw, int sufh) {
        mSurfaceHolder.setFixedSize(controlW, controlH);
        int w = sufh * controlW / controlH;
        int margin = (sufw - w) / 2;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (sufw != 0) {
            layoutParams.setMargins(margin, 0, margin, 0);
        }
        mSurface.setLayoutParams(layoutParams);
        LayoutParams params = (LayoutParams) mSurfaceFrame.getLayoutParams();
        params.width = videoW;
        params.height = videoH;
        mSurfaceFrame.setLayoutParams(params);
        mSurface.invalidate();
    }

    private void load() {
        // The screen is kept on even when no player exists.
        mSurface.setKeepScreenOn(true);
        if (mLibVLC != null) {
            Logggz.d(TAG, "VideoView load mLocation=" + mLocation);
            // The media list is set up and cleared so that the new Media is its only entry, which
            // playIndex(0) then plays.
            mLibVLC.setMediaList();
            mLibVLC.getMediaList().clear();
            mLibVLC.getMediaList().add(new Media(mLibVLC, mLocation));
            mLibVLC.playIndex(0);
        }
    }

}
