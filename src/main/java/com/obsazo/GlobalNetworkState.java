/*
 * Holds the last connectivity snapshot written by the application's receiver; both queries return
 * false until the first update.
 */
package com.obsazo;

import android.net.NetworkInfo;

public class GlobalNetworkState {

	private boolean mIsConnected;
	private NetworkInfo.State mStateWifi;
	
	public void updateNetworkState(boolean isConnected, NetworkInfo.State stateWifi) {
		this.mIsConnected = isConnected;
		this.mStateWifi = stateWifi;
	}
	
	public boolean connected(){
		return mIsConnected;
	}
	
	public boolean isWifiConnected() {
		return mStateWifi != null && mStateWifi == NetworkInfo.State.CONNECTED;
	}
	
}
