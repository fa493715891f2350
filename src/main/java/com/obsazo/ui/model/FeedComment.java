package com.obsazo.ui.model;

/**
 * A comment on a feed, as listed under "comments".
 */
public class FeedComment {
	private String nick;
	private String headImage;
	private int level;
	private String comment;
	private String date;

	public String getNick() {
		return nick;
	}

	public String getHeadImage() {
		return headImage;
	}

	public int getLevel() {
		return level;
	}

	public String getComment() {
		return comment;
	}

	public String getDate() {
		return date;
	}
}
