/*
 * Pairs a ranking interval with its tip text.
 */
package com.obsazo.live.ui.model;

public class RankingHint {

	private int interval_begin;
	
	/**
	 * An unset interval starts at 0 and ends at Integer.MAX_VALUE, so it reaches the largest int
	 * value.
	 */
	private int interval_end = Integer.MAX_VALUE;
	
	private String interval_tips;
	
	public int getInterval_beg() {
		return interval_begin ;
	}
	
	public void setInterval_beg(int interval_begin) {
		this.interval_begin = interval_begin;
	}
	
	public int getInterval_end() {
		return interval_end;
	}
	
	public void setInterval_end(int interval_end) {
		this.interval_end = interval_end;
	}
	
	public String getInterval_txt() {
		return interval_tips;
	}
	
	public void setInterval_txt(String interval_txt) {
		this.interval_tips = interval_txt;
	}

}
