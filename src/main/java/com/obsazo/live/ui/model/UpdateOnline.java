/*
 * Carries the watcher count, exposed as the online count.
 */
package com.obsazo.live.ui.model;

public class UpdateOnline{
	
	private int watchers;
	
	
	public int getOnlineCount() {
		return watchers;
	}
	
	public void setOnlineCount(int onlineCount) {
		this.watchers = onlineCount;
	}
}
