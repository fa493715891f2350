package com.obsazo.live.ui.model;

/**
 * Goods sold in a live: stamina (crystals) bought for a price in yuan.
 */
public class LiveGoods {
	private int id;
	private String name;
	private String summary;
	private String image;
	private float price;
	private int stamina;
	/** 本地选中状态 */
	private boolean select;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public String getImage() {
		return image;
	}

	public float getPrice() {
		return price;
	}

	public int getStamina() {
		return stamina;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
