/*
 * Wish post with its owner, text, price and like state.
 */
package com.obsazo.ui.model;

public class WishItem extends BaseItem {
	public long id;
	public String ownerId;
	public String actorId;
	public String summary;
	public UstarItem owner;
	public String details;
	public String wishdate;
	public int likeCount;
	protected int diggState;
	public int price;
	/**
	 * Adjusts likeCount by one and sets diggState without checking the current state, so callers
	 * must invoke it only on a real change; two like(true) calls add 2.
	 */
	public void like(boolean state) {
		likeCount += (state ? 1 : -1);
		diggState = state ? 1 : 0;
	}
	public boolean like() {
		return diggState == 1;
	}
	public WishItem() {
	}

	/**
	 * @param details   描述
	 * @param likecount 点赞数
	 * @param likestate 当前我点赞状态
	 */
	public WishItem(String details, int likecount, int likestate) {
		this.details = details;
		this.likeCount = likecount;
		this.diggState = likestate;
	}
}
