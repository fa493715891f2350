/*
 * Pairs an icon resource id with a done flag for one step of an initialisation list.
 */
package com.obsazo.ui.model;

public class InitItem extends Base {
	public boolean isDone;
	public int iconId;

	public InitItem(int iconId, boolean isDone) {
		this.isDone = isDone;
		this.iconId = iconId;
	}
}
