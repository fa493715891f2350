/*
 * One navigation-bar entry: icon and label resource ids plus the class opened when the entry is
 * chosen.
 */
package com.obsazo.ui.model;

public class NaviBarItem extends Base {
	public int iconResId;
	public int naviResId;
	public Class<?> actionCls;

	public NaviBarItem(int iconResId, int labResId, Class<?> cls) {
		this.iconResId = iconResId;
		this.naviResId = labResId;
		this.actionCls = cls;
	}
}
