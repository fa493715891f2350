/*
 * Pre-live information for a programme, with a countdown in seconds measured from when this object
 * was created.
 */
package com.obsazo.ui.model;

public class ProgrammeToLivePreInfo extends BaseItem {
	private String name;
	private String details;
	private String imgurl;
	private String starttime;
	private long countdown;
	/**
	 * Set when the object is created and used as the reference point for getCountdown.
	 */
	private long parsetime = System.currentTimeMillis();

	public String getName() {
		return name;
	}

	public String getDetails() {
		return details;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getStarttime() {
		return starttime;
	}

	/**
	 * Converts countdown to milliseconds and subtracts the time elapsed since parsetime. For
	 * example, 60 s with 15,000 ms elapsed gives 45,000. Once time runs out the result goes
	 * negative rather than stopping at zero.
	 */
	public long getCountdown() {
		long currenttime = System.currentTimeMillis();
		long diff = currenttime - parsetime;
		long remaining = countdown * 1000 - diff;
		return remaining;
	}

	

}
