package com.obsazo.ui.model;

/**
 * A present (prop) offered in PresentDialog. type 1 is a prop the user holds value of; any other
 * type costs value crystals. hits 0 means no double hit.
 */
public class Present {
	private int id;
	private int type;
	private int value;
	private int hits;
	/** 本地选中状态 */
	private boolean select;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	public int getHits() {
		return hits;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
