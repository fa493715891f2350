/*
 * Holds one feed entry as delivered by the server, with its star, media links, live id, counters
 * and the latest comments. Most fields are read-only. Only isFollow and support_count have
 * setters, so the shown entry can change in place after a follow or a support.
 */
package com.obsazo.ui.model;

import java.util.List;

/**
 * A star's feed entry (a live or a recorded show), as listed under "feeds". status 0 live,
 * 1 coming soon, other values recorded; star_type picks the verify badge; isFollow 1 followed.
 */
public class FeedItem {
	private int id;
	private int starid;
	private int star_type;
	private String nick;
	private String headimage;
	private String title;
	private String url;
	private int status;
	private int live_id;
	private String live_url;
	/**
	 * A long, unlike the int ids and counters.
	 */
	private long time;
	private int isFollow;
	private int support_count;
	private int flower_count;
	private int comment_count;
	/**
	 * Holds the comment entries listed with this feed; comment_count is kept as a separate field.
	 */
	private List<FeedComment> comments;

	public int getId() {
		return id;
	}

	public int getStarid() {
		return starid;
	}

	public int getStar_type() {
		return star_type;
	}

	public String getNick() {
		return nick;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	public int getLive_id() {
		return live_id;
	}

	public String getLive_url() {
		return live_url;
	}

	public long getTime() {
		return time;
	}

	public int getIsFollow() {
		return isFollow;
	}

	/**
	 * Updates only the local copy; nothing here tells the server.
	 */
	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	public int getSupport_count() {
		return support_count;
	}

	/**
	 * Like setIsFollow, this changes only the value held in this object.
	 */
	public void setSupport_count(int support_count) {
		this.support_count = support_count;
	}

	public int getFlower_count() {
		return flower_count;
	}

	public int getComment_count() {
		return comment_count;
	}

	public List<FeedComment> getComments() {
		return comments;
	}
}
