/*
 * Holds one user's profile, counters and social links as mutable fields, mostly public, with
 * accessors layered on top. Yes/no facts such as password, star status, gender and follow state
 * are stored as int flags where 1 means true, and their boolean accessors convert in both
 * directions. Avatar URLs for several sizes are all built from one stored image address. copyto
 * and clone give two ways to duplicate a user: the first assigns a fixed set of fields into an
 * existing object, the second relies on the superclass clone.
 */
package com.obsazo.ui.model;

import java.io.File;
import java.util.List;

import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class UserItem extends BaseItem {

	public int goodsCount;
	public int followersCount;
	public UserItem() {
		 
	}

	public int unreadmsg;
	public int wishCount;

	/**
	 * setPwd, verified, gender and isInterest hold 1 for true and 0 for false; the boolean getters
	 * compare against 1, so any other stored value reads as false.
	 */
	private int setPwd;
	private int verified;
	private int gender;
	public long birthday;
	public long id;
	private String pnum;
	public String mail;
	private String headImage;
	public String left_nick;
	public String right_nick;
	public String session;
	public File headFile;
	public int followingCount;
	private SocialItem[] sns;
	public String sig;// 签名
	public int canLive = 0;
	private List<DisplayItem> displays;
	public String nick;// 昵称
	public int getCanLive() {
		return canLive;
	}
	public String remark;
	public String identification;
	public boolean isNewAccount;// 是否是首次登录
	public String account = "";
	private String countryCode;// 国家码

	private int isInterest;// 是否关注了

	public String getLeft_nick() {
		 
		return left_nick;
	}
	public void setLeft_nick(String left_nick) {
		 
		this.left_nick = left_nick;
	}
	public String getRight_nick() {
		 
		return right_nick;
	}
	public void setRight_nick(String right_nick) {
		 
		this.right_nick = right_nick;
	}


	public boolean isNewAccount() {
		return isNewAccount;
	}
	public void setIsNewAccount(boolean isNewAccount) {
		this.isNewAccount = isNewAccount;
	}

	public File getHeadFile() {
		 
		return headFile;
	}
	public void setHeadFile(File headFile) {
		 
		this.headFile = headFile;
	}
	public String getRemark() {
		 
		return remark;
	}

	public void setRemark(String remark) {
		 
		this.remark = remark;
	}

	public String getIdentification() {
		 
		return identification;
	}

	public void setIdentification(String identification) {
		 
		this.identification = identification;
	}

	public String CountryCode() {
		return countryCode;
	}

	public void CountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String phoneNumber() {
		return pnum;
	}

	public void phoneNumber(String phoneNumber) {
		this.pnum = phoneNumber;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setCanLive(int canLive) {
		this.canLive = canLive;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Builds a sized avatar URL by appending a size query to headImage, for example h.png becomes
	 * h.png?size=024dp; returns null when headImageEmpty is true.
	 */
	public String getHead024dp() {
		return headImageEmpty() ? null : headImage + "?size=" + "024dp";
	}

	/**
	 * The 032dp and 040dp sizes reuse the 048dp URL, and 128dp below reuses the 084dp URL.
	 */
	public String getHead032dp() {
		return getHead048dp();
	}

	public String getHead040dp() {
		return getHead048dp();
	}

	public String getHead048dp() {
		return headImageEmpty() ? null : headImage + "?size=" + "048dp";
	}

	public String getHead084dp() {
		return headImageEmpty() ? null : headImage + "?size=" + "084dp";
	}

	public String getHead128dp() {
		return getHead084dp();
	}

	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String url) {
		headImage = url;
	}
	public boolean headImageEmpty() {
		return StringUtil.isNullOrWhiteSpace(headImage);
	}
	public String backImage;

	public List<DisplayItem> getDisplays() {
		return displays;
	}

	public void setDisplays(List<DisplayItem> displays) {
		this.displays = displays;
	}

	public boolean hasPassword() {
		return setPwd == 1;
	}
	public void hasPassword(boolean haspwd) {
		setPwd = haspwd ? 1 : 0;
	}

	// 是否为明星
	public boolean isStar() {
		return verified == 1;
	}
	/**
	 * Shares the verified field with getVerified and setVerified, so setting the star flag changes
	 * the stored verification value too.
	 */
	public void isStar(boolean isStar) {
		verified = isStar ? 1 : 0;
	}

	public boolean hasPhoneNumber() {
		return !StringUtil.isNullOrWhiteSpace(pnum);
	}

	// 是否是男生
	public boolean isMale() {
		return gender == 1;
	}

	public void isMale(boolean isMale) {
		gender = isMale ? 1 : 0;
	}

	public int getVerified() {
		return verified;
	}

	public void setVerified(int verified) {
		this.verified = verified;
	}

	// 是否关注
	public boolean isFollowed() {
		return isInterest == 1;

	}
	public void isFollowed(boolean isfollow) {
		isInterest = isfollow ? 1 : 0;
	}

	public UserItem(String nick, String head) {
		headImage = head;
		this.nick = nick;
	}

	/**
	 * Marks the user as a star and sets the follow flag through the boolean setters rather than
	 * writing the int fields directly.
	 */
	public UserItem(String nick, String head, String icon, int goodscount,
			int followers, boolean isfollow) {
		isStar(true);
		headImage = head;
		this.nick = nick;
		goodsCount = goodscount;
		followersCount = followers;
		backImage = icon;
		isFollowed(isfollow);
	}

	@Override
	public UserItem clone() {
		// Returns null if the superclass clone throws CloneNotSupportedException, after logging
		// the trace, so callers must check the result.
		UserItem back = null;
		try {
			back = (UserItem) super.clone();
		} catch (CloneNotSupportedException e) {
			Logggz.printStackTrace(e);
		}
		return back;
	}

	public SocialItem getWeiboSocialItem() {
		return getTypeSocialItem(1);
	}
	public SocialItem getTenqqSocialItem() {
		return getTypeSocialItem(2);
	}
	public SocialItem getTenwbSocialItem() {
		return getTypeSocialItem(3);
	}

	/**
	 * Scans sns in order and returns the first entry whose type id matches; returns null when sns
	 * is null or nothing matches. The three public getters pass the fixed ids 1, 2 and 3.
	 */
	private SocialItem getTypeSocialItem(int socialTypeId) {
		if (sns != null) {
			for (int i = 0; i < sns.length; i++) {
				SocialItem item = sns[i];
				if (item.getSocialTypeId() == socialTypeId)
					return item;
			}
		}
		return null;
	}

	/**
	 * Assigns a fixed set of fields onto back; displays and sns are copied as references, so both
	 * objects then share the same list and array. Fields not assigned here, such as session,
	 * account and level, keep back's existing values.
	 */
	public void copyto(UserItem back) {
		back.id = id;
		back.nick = nick;
		back.mail = mail;
		back.pnum = pnum;
		back.verified = verified;
		back.gender = gender;
		back.birthday = birthday;
		back.headImage = headImage;
		back.backImage = backImage;
		back.displays = displays;
		back.unreadmsg = unreadmsg;
		back.wishCount = wishCount;
		back.goodsCount = goodsCount;
		back.followingCount = followingCount;
		back.followersCount = followersCount;
		back.diAddress = diAddress;
		back.diContact = diContact;
		back.diTelphone = diTelphone;
		back.diLeadtime = diLeadtime;

		back.isInterest = isInterest;
		back.sns = sns;
		back.stamina = stamina;
	}

	public int getStamina() {
		return stamina;
	}

	public void setStamina(int stamina) {
		this.stamina = stamina;
	}

	public String diAddress;
	public String diContact;
	public String diTelphone;
	public String diLeadtime;
	private int stamina;

	public void setLevel(int level) {
		this.level = level;

	}

	private int level;

	public int getLevel() {
		return level;
	}

	public String getSig() {
		return sig;
	}

	public void setSig(String sig) {
		this.sig = sig;
	}

}
