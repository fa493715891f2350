/*
 * A user marked as not a presenter, built from a nickname and gender.
 */
package com.obsazo.ui.model;

public class UfansItem extends UserItem {
    public UfansItem() {
    }
    
	public UfansItem(String nick, boolean isMale) {
		this.isStar(false);
		this.nick = nick;
		this.isMale(isMale);
	}
}
