package com.obsazo.ui.model;

/**
 * A social account (1 新浪微博, 2 腾讯QQ, 3 腾讯微博/微信) as signed in through the share SDK, and as
 * listed in UserItem.sns. The getters are what RequestHelper sends when it checks or binds one.
 */
public class SocialItem extends BaseItem {
	private int socialTypeId;
	private String uid;
	private String unionid;
	private String access_token;
	private String screen_name;
	private String profile_image_url;
	private int gender;
	private int verified;

	public SocialItem(int socialTypeId) {
		this.socialTypeId = socialTypeId;
	}

	public int getSocialTypeId() {
		return socialTypeId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getVerified() {
		return verified;
	}

	public void setVerified(int verified) {
		this.verified = verified;
	}
}
