/*
 * Plain bean for one ranked list: display fields, a list of DiscoverRankInfoItem entries and a
 * local show flag.
 */
package com.obsazo.ui.model;

import java.util.ArrayList;

public class DiscoverRankItem {

	private String color;//榜颜色
	private String description;//榜描述
	private int keyword;//榜分类
	private String rankName;//榜名
	/**
	 * Starts false and changes only through setShow.
	 */
	private boolean isShow=false;
	/**
	 * Null until setList is called; getList hands back this same list object, so changes made
	 * through it alter this item.
	 */
	private ArrayList<DiscoverRankInfoItem> list = null;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
	
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	

	public int getKeyword() {
		return keyword;
	}

	public void setKeyword(int keyword) {
		this.keyword = keyword;
	}
	
	
	
	public ArrayList<DiscoverRankInfoItem> getList() {
		return list;
	}

	public void setList(ArrayList<DiscoverRankInfoItem> list) {
		this.list = list;
	}
	
	

	public String getRankName() {
		return rankName;
	}

	public void setRankName(String rankName) {
		this.rankName = rankName;
	}
	
	

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

}
