package com.obsazo.live.ui.model;

/**
 * The live in progress (live_info of the sign reply, or a banner's event args): its stream, the
 * flower cost and targets, the thaw cost and the rank hints.
 */
public class LiveInfo {
	private int id;
	private String name;
	private String live_url;
	/** 送花对象，逗号分隔 */
	private String flower_artist;
	/** 送花所需体力 */
	private int flower_coins;
	/** 解冻所需体力 */
	private int thaw_stamina;
	/** 解冻条件 */
	private String thaw_condition;
	private RankingHint[] interval_tips;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getLive_url() {
		return live_url;
	}

	public String getFlower_artist() {
		return flower_artist;
	}

	public int getFlower_coins() {
		return flower_coins;
	}

	public int getThawStamina() {
		return thaw_stamina;
	}

	public String getThawCondition() {
		return thaw_condition;
	}

	public RankingHint[] getInterval_tips() {
		return interval_tips;
	}
}
