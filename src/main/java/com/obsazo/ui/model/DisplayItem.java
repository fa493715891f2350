/*
 * Describes one piece of displayable media by a type code and a content string. The factories set
 * only the type and the content; size, duration, illustration and details are filled in afterwards
 * through setters.
 */
package com.obsazo.ui.model;

public class DisplayItem extends Base {

	public static final int TYPE_TEXTX = 1;
	public static final int TYPE_PHOTO = 2;
	public static final int TYPE_VOICE = 3;
	public static final int TYPE_VIDEO = 4;

	private int id;
	private int displayTypeId;
	private String content;
	private String ilustri;
	private String details;
	private long fileSize;
	private int duration;

	/**
	 * Private, so callers build items through the factories. No factory uses TYPE_TEXTX, so a text
	 * item needs setDisplayTypeId after creation.
	 */
	private DisplayItem(int type, String content) {
		this.displayTypeId = type;
		this.content = content;
	}

	public static DisplayItem createPhoto(String imgurl) {
		return new DisplayItem(TYPE_PHOTO, imgurl);
	}

	public static DisplayItem createVoice(String sndurl) {
		return new DisplayItem(TYPE_VOICE, sndurl);
	}

	public static DisplayItem createVideo(String vdourl) {
		return new DisplayItem(TYPE_VIDEO, vdourl);
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDisplayTypeId() {
		return displayTypeId;
	}

	public void setDisplayTypeId(int displayTypeId) {
		this.displayTypeId = displayTypeId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIlustri() {
		// Falls back to content when no illustration was set; for example, a photo from
		// createPhoto(url) with no setIlustri call returns url.
		return ilustri != null ? ilustri : content;
	}

	public void setIlustri(String ilustri) {
		this.ilustri = ilustri;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

}
