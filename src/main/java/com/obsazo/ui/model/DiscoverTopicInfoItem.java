/*
 * Plain bean for one topic entry: a stream address, cover, owner nick and head image, several ids,
 * and start and end times. Every setter stores its argument as given, with no range or null
 * checks, and every getter returns the field unchanged. It does not extend BaseItem, so parsing
 * goes through a Gson call such as BaseItem.$fromJson(json, DiscoverTopicInfoItem.class).
 */
package com.obsazo.ui.model;

public class DiscoverTopicInfoItem {
	
	private int cdn_type;
	private String cover;
	/**
	 * starttime and endtime are long while the ids are int; nothing here relates the two times to
	 * each other or to the clock.
	 */
	private long endtime;
	private String headImage;
	private int live_id;
	private String live_url;
	private String nick;
	private int play_id;
	private int program_id;
	private int star_type;
	private int starid;
	private long starttime;
	private int status;
	private String title;
	
	
	
	/**
	 * Accessors keep the underscored field names, as in getCdn_type and getLive_url.
	 */
	public int getCdn_type() {
		return cdn_type;
	}
	public void setCdn_type(int cdn_type) {
		this.cdn_type = cdn_type;
	}
	
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	
	public long getEndtime() {
		return endtime;
	}
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
	
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	
	public int getLive_id() {
		return live_id;
	}
	public void setLive_id(int live_id) {
		this.live_id = live_id;
	}
	
	public String getLive_url() {
		return live_url;
	}
	public void setLive_url(String live_url) {
		this.live_url = live_url;
	}
	
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public int getPlay_id() {
		return play_id;
	}
	public void setPlay_id(int play_id) {
		this.play_id = play_id;
	}
	
	public int getProgram_id() {
		return program_id;
	}
	public void setProgram_id(int program_id) {
		this.program_id = program_id;
	}
	public int getStar_type() {
		return star_type;
	}
	public void setStar_type(int star_type) {
		this.star_type = star_type;
	}
	
	
	public int getStarid() {
		return starid;
	}
	public void setStarid(int starid) {
		this.starid = starid;
	}
	
	public long getStarttime() {
		return starttime;
	}
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
	
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	

}
