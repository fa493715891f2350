/*
 * Single-method callback that receives the new float progress value of a bar.
 */
package com.ixsatro.vplayerlib.interfaces;

/**
 * 
 * @Description: 均衡器变化监听
 * 
 */
public interface OnEqualizerBarChangeListener {
	void onProgressChanged(float progress);
}
