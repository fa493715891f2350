package com.obsazo.live.ui.model;

/**
 * One option of a LiveTask. For a rule task each option is a line shown for ruletime_disply
 * seconds, with the director background when text_icon is above 0.
 */
public class LiveTaskOption {
	private int id;
	private String text;
	private int digg_count;
	/** 正确答案：1 */
	private int right;
	private int text_icon;
	private String rule_content;
	private int ruletime_disply;

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public int getDigg_count() {
		return digg_count;
	}

	public void setDigg_count(int digg_count) {
		this.digg_count = digg_count;
	}

	public boolean isRight() {
		return right == 1;
	}

	public int getTextIcon() {
		return text_icon;
	}

	public String getRuleContent() {
		return rule_content;
	}

	public int getRuleTime_disply() {
		return ruletime_disply;
	}
}
