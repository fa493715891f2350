/*
 * Enum of three repeat settings, with no fields or behaviour beyond the constants.
 */
package com.ixsatro.vplayerlib.audio;

public enum RepeatType {
	None, Once, All;
}
