/*
 * One shared instance, reached through getInstance, requests and returns focus for every screen.
 * bind answers its listener before it returns, and the focus callback only logs changes.
 */
package com.ixsatro.vplayerlib.audio;

import android.content.Context;
import android.media.AudioManager;

import mobi.melviria.common.util.Logggz;

/**
 * Ties a player screen to the system audio service: binding asks it for the music stream's audio
 * focus and tells the listener whether it was granted; unbinding gives the focus back.
 */
public class AudioServiceController {
    private static final String TAG = AudioServiceController.class.getSimpleName();

    public interface AudioServiceConnectionListener {
        void onConnectionSuccess();

        void onConnectionFailed();
    }

    private static final AudioServiceController sInstance = new AudioServiceController();

    /**
     * A single listener object is kept because abandonAudioFocus drops only the request made with
     * that same listener.
     */
    private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus changes are only logged here; this class neither pauses nor ducks playback.
            Logggz.d(TAG, "onAudioFocusChange(" + focusChange + ")");
        }
    };

    public static AudioServiceController getInstance() {
        return sInstance;
    }

    public void bindAudioService(Context context, AudioServiceConnectionListener listener) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing AudioManager and any answer other than granted both count as failure.
        if (am != null && am.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            listener.onConnectionSuccess();
        } else {
            listener.onConnectionFailed();
        }
    }

    public void unbindAudioService(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.abandonAudioFocus(mFocusListener);
        }
    }
}
