/*
 * Mutable playback settings: speed 1.0, hardware decoding off, network cache 3000.
 */
package com.ixsatro.videoplayer;

public class SettingOption {
	public float speed = 1.0f;
	public boolean useHWDec = false;

	public static final int NETWORK_CACHE = 3000;
	public int netCache = NETWORK_CACHE;
}
