/*
 * User model whose constructors both mark it as a star before any other setup.
 */
package com.obsazo.ui.model;

public class UstarItem extends UserItem{
	public UstarItem() {
		isStar(true);
	}
	public UstarItem(String nick, String head, String icon, int goodscount,
			int followers, boolean isfollow) {
		isStar(true);
		setHeadImage(head);
		this.nick = nick;
		goodsCount = goodscount;
		followersCount = followers;
		backImage = icon;
		isFollowed(isfollow);
	}

}
