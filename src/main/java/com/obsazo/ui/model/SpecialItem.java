package com.obsazo.ui.model;

/**
 * A past programme of the same series, listed under programme_past; a tap opens its details.
 */
public class SpecialItem extends BaseItem {
	private int programme_id;
	private String name;
	private String details;
	private String imgurl;
	private String starttime;

	public int getProgramme_id() {
		return programme_id;
	}

	public String getName() {
		return name;
	}

	public String getDetails() {
		return details;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getStarttime() {
		return starttime;
	}
}
