package com.obsazo.ui.model;

import java.util.List;

/**
 * One style of a goods item (GoodsItem.goodsStyle) with its pictures.
 */
public class GoodsStyleItem extends BaseItem {
	private List<DisplayItem> displays;

	public List<DisplayItem> getDisplays() {
		return displays;
	}
}
