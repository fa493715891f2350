/*
 * Response model for a task-completion display whose accessors expose four counters under names
 * that differ from their fields: stamina reads and writes coins, integral maps to scores, integral
 * ranking to scores_rank and online count to watchers.
 */
package com.obsazo.live.websocket.item;

/**
 * 任务完成动画
 */
public class WsRspTaskDisplayed extends WsRspBase {
	private int coins;// 体力值
	private int scores;// 积分
	private int scores_rank;// 积分排行
	private int watchers;// 观众人数
 
	public int getOnlineCount() {
		return watchers;
	}

	public void setOnlineCount(int online_count) {
		this.watchers = online_count;
	}

	public int getStamina() {
		return coins;
	}

	public void setStamina(int stamina) {
		this.coins = stamina;
	}

	public int getIntegral() {
		return scores;
	}

	public void setIntegral(int integral) {
		this.scores = integral;
	}

	public int getIntegralRanking() {
		return scores_rank;
	}

	/**
	 * Spelled settIntegralRanking, so any serializer or caller relying on a setIntegralRanking
	 * setter will not find this one.
	 */
	public void settIntegralRanking(int integralRanking) {
		this.scores_rank = integralRanking;
	}
}
