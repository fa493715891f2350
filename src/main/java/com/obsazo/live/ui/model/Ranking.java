/*
 * Holds one leaderboard row: rank, score, avatar, nickname, gender and user id. Both constructors
 * store their num argument in scores. Gender is kept as 1 or 0 behind boolean accessors.
 */
package com.obsazo.live.ui.model;

public class Ranking{
	
	private int rank_id;
	
    private int num;
	
	private int scores;
	
	private int ranking_diff;
	
	private String headImage;
	
	private String nick;

	private int gender;
	

	private long user_id;
	public Ranking(int rank_id, int num,String userhead,String usernick) {
		super();
		this.rank_id = rank_id;
		this.scores = num;
		this.headImage = userhead;
		this.nick = usernick;
	}
	
	public Ranking(int rank_id, int num,String userhead,String usernick,boolean isMale) {
		super();
		this.rank_id = rank_id;
		this.scores = num;
		this.headImage = userhead;
		this.nick = usernick;
		// Male maps to 1 and anything else to 0. getUserGender is true only for 1.
		this.gender = isMale ? 1 : 0;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public int getRanking() {
		return rank_id;
	}
	public void setRanking(int rank_id) {
		this.rank_id = rank_id;
	}
	public int getIntegral() {
		// Returns the larger of the num and scores fields. setIntegral and both constructors write
		// scores.
		return Math.max(num,scores);
	}
	public void setIntegral(int integral) {
		this.scores = integral;
	}
	public int getRankingDiff() {
		return ranking_diff;
	}
	public void setRankingDiff(int rank_id_diff) {
		this.ranking_diff = rank_id_diff;
	}
	public String getUserhead() {
		return headImage;
	}
	public void setUserhead(String userhead) {
		this.headImage = userhead;
	}
	public String getUsernick() {
		return nick;
	}
	public void setUsernick(String usernick) {
		this.nick = usernick;
	}
	public boolean getUserGender() {
		return gender == 1;
	}

	public void setUserGender(boolean userGender) {
		this.gender = userGender ? 1 : 0;
	}


}
