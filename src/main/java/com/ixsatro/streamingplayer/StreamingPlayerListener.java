package com.ixsatro.streamingplayer;

/**
 * What StreamingPlayer reports to its owner, called on the player's thread.
 */
public interface StreamingPlayerListener {
    void onConnecting();

    void onConnected();

    void onBuffering(int percent);

    void onPlaying();

    void onSeekFinished();

    void onSeekFailed();

    void onTimeout();

    void onReconnecting();

    void onConnectionFailed();

    void onStoppedByEOF();

    void onStoppedByError();

    void onPlayTimeChanged(float second);
}
