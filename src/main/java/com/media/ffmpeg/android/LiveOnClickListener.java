/*
 * Callback that is told true when the controller window is visible or invisible, and false when it
 * is gone.
 */
package com.media.ffmpeg.android;

public interface LiveOnClickListener {
    public void onLiveClick(boolean isShow);

}
