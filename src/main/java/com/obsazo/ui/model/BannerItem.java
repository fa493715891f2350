package com.obsazo.ui.model;

/**
 * A banner is a ViewItem (text, backImage, duration, viewEventId, viewEventArgs...) that may lead
 * to a live: liveId, program_id, program_img and the live status.
 */
public class BannerItem extends ViewItem {
	private int id;
	private int liveId;
	private int program_id;
	private String program_img;
	/** 1-4: 直播中/预告, 其它: 已结束 */
	private int status;

	public int getId() {
		return id;
	}

	public int getLiveId() {
		return liveId;
	}

	public int getProgram_id() {
		return program_id;
	}

	public String getProgram_img() {
		return program_img;
	}

	public int getStatus() {
		return status;
	}
}
