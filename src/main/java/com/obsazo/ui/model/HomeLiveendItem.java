package com.obsazo.ui.model;

/**
 * The card shown for a HomeItem after its live (HomeItem.liveend): the same fields as the
 * preview card, plus the number of people who took part.
 */
public class HomeLiveendItem extends HomeLivepreItem {
	private int number;

	public int getNumber() {
		return number;
	}
}
