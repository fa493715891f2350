/*
 * Comment model sorted by creation time. It is built either from a nick and text, or from a
 * UserItem whose nick, gender and 40dp head image are copied in.
 */
package com.obsazo.ui.model;

public class CommentItem extends BaseItem {
	public long id;

	private String nick;
	/** 性别: 1 男, 0 女 */
	private int gender;
	private int role;
	/** 内容 */
	public String content;
	/** 发端来源 */
	public String from;

	private long sysCreate;

	private String headImage;
	private long goodsId;

	public CommentItem(String nick, String cmt) {
		this.content = cmt;
		this.nick = nick;
	}

	public boolean isMale() {
		return gender == 1;
	}

	public CommentItem(String cmt, long sysCreate, UserItem buser) {
		this.content = cmt;
		this.sysCreate = sysCreate;
		$sysCreated(sysCreate);
		this.nick = buser.nick;
		isMale(buser.isMale());
		headImage = buser.getHead040dp();
	}

	@Override
	public long $sysCreated() {
		return sysCreate;

	}

	public String getHeadImage() {

		return headImage;
	}

	public void setHeadImage(String headImage) {

		this.headImage = headImage;
	}

	public long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}

	public String owner() {
		return nick;
	}

	public void isMale(boolean male) {
		gender = male ? 1 : 0;

	}

	public boolean isAdmin() {
		return role == 1;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
