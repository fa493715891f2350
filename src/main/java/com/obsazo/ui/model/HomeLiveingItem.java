package com.obsazo.ui.model;

/**
 * The card shown for a HomeItem during its live (HomeItem.liveing); a tap enters live liveid.
 */
public class HomeLiveingItem extends BaseItem {
	private String name;
	private String imgurl;
	private int liveid;
	private int online;

	public String getName() {
		return name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public int getLiveid() {
		return liveid;
	}

	public int getOnline() {
		return online;
	}
}
