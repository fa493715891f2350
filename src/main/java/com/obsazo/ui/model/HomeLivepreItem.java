package com.obsazo.ui.model;

/**
 * The card shown for a HomeItem before its live (HomeItem.livepre). eventType -1 opens url in a
 * web page, 11 opens the programme details.
 */
public class HomeLivepreItem extends BaseItem {
	private String name;
	private String imgurl;
	private int eventType;
	private String url;

	public String getName() {
		return name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public int getEventType() {
		return eventType;
	}

	public String getUrl() {
		return url;
	}
}
