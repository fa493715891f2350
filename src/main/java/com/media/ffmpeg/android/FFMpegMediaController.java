/*
 * Extends the standard media controller with two toggle buttons that send KalaOK flags to the
 * attached player. Call setMediaPlayer to store the extended player interface. setAnchorView
 * builds the buttons and places them at the right edge of the controller. Each button's listener
 * sends both flags together: its own new state and the other button's current state. This means
 * the player never receives only one of the two flags.
 */
package com.media.ffmpeg.android;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ToggleButton;

import mobi.melviria.common.util.Logggz;

public class FFMpegMediaController extends MediaController {

    private static final String TAG = FFMpegMediaController.class.getSimpleName();

    public interface FFMpegMediaPlayerControl extends MediaPlayerControl {
        public void toggleKalaOK(final boolean kalaok, final boolean kalaok_ex);

        public void next();

        public void previous();

    }

    /**
     * Kept alongside the superclass's player so that the extra toggleKalaOK method can be called.
     * It stays null until setMediaPlayer runs, and both listeners skip their call while it is
     * null.
     */
    private FFMpegMediaPlayerControl mMediaPlayer;

    public FFMpegMediaController(Context ctx) {
        super(ctx);
    }

    public void setMediaPlayer(FFMpegMediaPlayerControl mediaPlayer) {
        super.setMediaPlayer(mediaPlayer);
        mMediaPlayer = mediaPlayer;
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);

        Context ctx = getContext();
        LinearLayout layout = new LinearLayout(getContext());
        final ToggleButton kalaok = new ToggleButton(ctx);
        final ToggleButton kalaok_ex = new ToggleButton(ctx);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.addView(kalaok, linearLayoutParams);
        layout.addView(kalaok_ex, linearLayoutParams);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Because the controller is a FrameLayout, right gravity pins the button row to the right
        // edge of its frame.
        params.gravity = Gravity.RIGHT;

        addView(layout, params);

        kalaok.setText("KalaOK");
        // Both buttons start unchecked before any listener is attached, so setting these initial
        // states fires no callback.
        kalaok.setChecked(false);

        kalaok_ex.setText("KalaOKEx");
        kalaok_ex.setChecked(false);

        kalaok.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mMediaPlayer != null) {
                    Logggz.d(TAG, "KalaOK: " + isChecked);
                    // Example: checking KalaOK while KalaOKEx is off calls toggleKalaOK(true,
                    // false); later checking KalaOKEx calls toggleKalaOK(true, true).
                    mMediaPlayer.toggleKalaOK(isChecked, kalaok_ex.isChecked());
                }
            }
        });

        kalaok_ex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mMediaPlayer != null) {
                    Logggz.d(TAG, "KalaOK: " + isChecked);
                    mMediaPlayer.toggleKalaOK(kalaok.isChecked(), isChecked);
                }
            }
        });
    }

}
