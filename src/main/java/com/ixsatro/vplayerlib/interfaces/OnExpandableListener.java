/*
 * Single-method callback invoked with no arguments when something is dismissed.
 */
package com.ixsatro.vplayerlib.interfaces;

public interface OnExpandableListener {

	void onDismiss();

}
