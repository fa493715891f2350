/*
 * Callback that receives a long timestamp value.
 */
package com.obsazo.live.helper;

public  interface FFMpegPlayerOnTickListener {
	void onTimestamp(long timestamp);
}
