/*
 * Pairs home programme entries two per row, so a list can hold the left and right cells together;
 * convert builds the rows from a flat list.
 */
package com.obsazo.ui.model;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.util.MathUtil;

/**
 * Home212Item Model
 * 
 * 将两个节目信息组合为左、右一项，便于列表统一管理
 * 
 */
public class Home212Item extends BaseItem {

	private Home111Item left;
	private Home111Item righ;

	public Home212Item() {

	}

	public Home111Item getLeft() {
		return left;
	}

	public void setLeft(Home111Item left) {
		this.left = left;
	}

	public Home111Item getRigh() {
		return righ;
	}

	public void setRigh(Home111Item righ) {
		this.righ = righ;
	}

	public Home212Item(Home111Item left, Home111Item righ) {
		this.left = left;
		this.righ = righ;
	}

	public static List<Home212Item> convert(List<Home111Item> lstChild) {
		List<Home212Item> lstParent = new ArrayList<Home212Item>();
		int sizeChild = lstChild.size();
		// The loop reads index i*2 on every pass, so the count from MathUtil.chouti must not
		// exceed the number of rows. If a third row is built from 5 entries, it gets entry 4 on
		// the left and leaves righ null.
		int sizeParent = MathUtil.chouti(lstChild.size(), 2);
		for (int i = 0; i < sizeParent; i++) {
			Home212Item home212Item = new Home212Item();
			home212Item.left = lstChild.get(i * 2);
			if (i * 2 + 1 < sizeChild)
				home212Item.righ = lstChild.get(i * 2 + 1);
			lstParent.add(home212Item);
		}
		return lstParent;
	}
}
