package com.obsazo.ui.model;

/**
 * Goods related to a programme, as listed in ProgrammeItem.programmegoods.
 */
public class GoodsThinItem extends BaseItem {
	private int id;
	private String name;
	/** 明星昵称 */
	private String nick;
	/** 价格(元) */
	private float price;
	/** 剩余数量 */
	private int count;
	private String viewImage;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public float getPrice() {
		return price;
	}

	public int getCount() {
		return count;
	}

	public String getViewImage() {
		return viewImage;
	}
}
