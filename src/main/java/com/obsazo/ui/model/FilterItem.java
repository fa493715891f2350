package com.obsazo.ui.model;

/**
 * One choice of a FilterWidget: the id handed to the list loader and the label shown.
 */
public class FilterItem extends Base {
	private int id;
	private String name;

	public FilterItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
