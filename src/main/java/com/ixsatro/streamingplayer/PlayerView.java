package com.ixsatro.streamingplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The screen StreamingPlayer draws into. This build decodes no frames (see Player), so it stays
 * black; the fill mode is kept for the frames it would scale.
 */
public class PlayerView extends View {

    private int mFillMode;

    public PlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setScreenFillMode(int mode) {
        mFillMode = mode;
        requestLayout();
    }

    /** May be called from any thread. */
    public void requestRender() {
        postInvalidate();
    }
}
