/*
 * Plain data for one welcome screen entry with a time window, logo, background image and label.
 * Accessors are overloaded name-only getters and setters, and backImage and textLabel read and
 * write the fields viewImage and viewLabel.
 */
package com.obsazo.ui.model;

public class WelcomeItem extends Base {

	public long id;
	private String logoImage;
	private String viewImage;
	private String viewLabel;
	private long startTime;
	private long endTime;
	public long startTime() {
		return startTime;
	}
	public String logoImage() {
		return logoImage;
	}
	public String backImage() {
		return viewImage;
	}
	public String textLabel() {
		return viewLabel;
	}
	public long endTime() {
		return endTime;
	}

	public void endTime(long endTime) {
		this.endTime = endTime;
	}
	public void startTime(long startTime) {
		this.startTime = startTime;
	}
	public void logoImage(String logoImage) {
		this.logoImage = logoImage;
	}
	public void backImage(String backImage) {
		this.viewImage = backImage;
	}
	public void textLabel(String textLabel) {
		this.viewLabel = textLabel;
	}
}
