package com.obsazo.ui.model;

import java.util.ArrayList;

/**
 * A topic of the discover page, as listed under "topics", with its lives. keyword is handed to
 * ClassifyActivity as text.
 */
public class DiscoverTopicItem {
	private String topic;
	private String keyword;
	private String description;
	private String color;
	private ArrayList<DiscoverTopicInfoItem> list;

	public String getTopic() {
		return topic;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getDescription() {
		return description;
	}

	public String getColor() {
		return color;
	}

	public ArrayList<DiscoverTopicInfoItem> getList() {
		return list;
	}
}
