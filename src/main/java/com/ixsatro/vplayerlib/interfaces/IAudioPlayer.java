/*
 * Contract with two no-argument hooks that an implementer supplies; neither takes data nor returns
 * a value.
 */
package com.ixsatro.vplayerlib.interfaces;

public interface IAudioPlayer {
	void update();

	void updateProgress();
}
