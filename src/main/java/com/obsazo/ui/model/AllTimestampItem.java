/*
 * Holds a re-pull interval and a home programme timestamp parsed from JSON, exposed read-only
 * under getter names unlike the fields.
 */
package com.obsazo.ui.model;

public class AllTimestampItem extends BaseItem {
	
	/** 重新获取间隔
	 * 不可动程序里面的字段名，解析json数据时按字段名反射
	 * */
	private int reget_interval;
	
	/** 首页编排表更新时戳
	 * 不可动程序里面的字段名，解析json数据时按字段名反射
	 * */
	private long programmetimestamp;
	
	public int getNextpullinterval () {
		return reget_interval;
	}
	
	public long getHomeItemTimestamp () {
		return programmetimestamp;
	}
	
}
