/*
 * Response item for a day-coins query, read only through getters.
 */
package com.obsazo.net.item;

import java.util.List;

public class RspQuerydaycoinsItem extends RspBaseItem {
	private int got;
	private int login_days;
	private List<Integer> daycoins_list;

	/**
	 * Only the stored value 1 counts as true; any other value is false.
	 */
	public boolean isGot() {
		return got == 1;
	}

	public int getLogin_days() {
		return login_days;
	}

	public List<Integer> getDaycoins_list() {
		return daycoins_list;
	}
}
