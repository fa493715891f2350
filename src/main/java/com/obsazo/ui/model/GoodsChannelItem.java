/*
 * Channel record with id, rank and name as public fields and no logic.
 */
package com.obsazo.ui.model;

public class GoodsChannelItem extends BaseItem {

	public int id;
	public int rank;
	public String name;
}
