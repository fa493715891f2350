/*
 * A media controller that reports its own visibility instead of anchoring to the caller's view.
 * setAnchorView ignores its argument and anchors to a new detached view. Window visibility changes
 * become onLiveClick calls to the one registered listener: true when visible or invisible, false
 * when gone.
 */
package com.media.ffmpeg.android;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

public class LiveMediaController extends MediaController {

    public interface LiveMediaPlayerControl extends MediaPlayerControl {
        public void onTest(boolean selected);
    }

    private LiveOnClickListener mLiveOnClickListener;

    public LiveMediaController(Context context) {
        super(context);
    }

    public void setAnchorView(View v) {
        super.setAnchorView(new View(getContext()));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // INVISIBLE counts as shown here; only GONE sends false.
        switch (visibility) {
            case VISIBLE:
            case INVISIBLE:
                onLiveClick(true);
                break;
            case GONE:
                onLiveClick(false);
                break;
            default:
                break;
        }
    }

    public void setLiveOnClickListener(LiveOnClickListener l) {
        mLiveOnClickListener = l;
    }

    private void onLiveClick(boolean isShow) {
        if (mLiveOnClickListener != null) {
            mLiveOnClickListener.onLiveClick(isShow);
        }
    }

}
