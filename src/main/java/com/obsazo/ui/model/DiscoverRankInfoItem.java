/*
 * Plain bean for one entry in a DiscoverRankItem's list. It does not extend BaseItem, so it has
 * none of the $ helpers, but BaseItem.$fromJson(json, DiscoverRankInfoItem.class) can still parse
 * it.
 */
package com.obsazo.ui.model;

public class DiscoverRankInfoItem {
	
	private String headImage;//头像
	private boolean isFollow;//是否关注
	private String nick;  //昵称
	private String remark;
	private int star_type;//明星分类
	private int starid;
	private int status;
	/**
	 * Kept as int, unlike the long creation times in CommentItem and BaseItem.
	 */
	private int sysCreate;
	

	
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	/**
	 * The getter is named getIsFollow instead of isFollow.
	 */
	public boolean getIsFollow() {
		return isFollow;
	}
	public void setIsFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}
	
	
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
	
	public int getStar_type() {
		return star_type;
	}
	public void setStar_type(int star_type) {
		this.star_type = star_type;
	}
	
	
	
	public int getStarid() {
		return starid;
	}
	public void setStarid(int starid) {
		this.starid = starid;
	}
	
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
	public int getSysCreate() {
		return sysCreate;
	}
	public void setSysCreate(int sysCreate) {
		this.sysCreate = sysCreate;
	}
	
	

}
