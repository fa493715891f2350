/*
 * Callback contract through which video player events reach a handler. It carries surface size,
 * with the sample aspect ratio passed as a numerator and denominator pair. It also carries
 * playback state changes, errors, and float-valued time, position and buffering updates.
 * Implementers must supply all ten methods.
 */
package com.ixsatro.vplayerlib.interfaces;

public interface IVideoViewEventHandler {
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den);

	public void onHardwareAcceleationError();

	public void onMediaPlayerPlaying();

	public void onMediaPlayerPaused();

	public void onMediaPlayerStopped();

	public void onMediaPlayerEndReached();

	public void onMediaPlayerEncounteredError();

	public void onMediaPlayerTimeChanged(float time);

	public void onMediaPlayerPositionChanged(float position);

	public void onMediaPlayerBuffering(float cache);
}
