/*
 * Dotask response giving the task id, its options and the user's coins, scores and score rank. The
 * stamina and integral accessors read and write coins and scores.
 */
package com.obsazo.live.websocket.item;

import com.obsazo.live.ui.model.LiveTaskOption;

public class WsRspTaskDotask extends WsRspBase
{
	private int task_id;
	private LiveTaskOption[] options;
	//用户获得体力
	private int coins;
	//用户获得积分
	private int scores;
	//用户当前积分排名
	private int scores_rank;
	
	public int getTask_id() {
		return task_id;
	}
	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}
	public LiveTaskOption[] getOptions() {
		return options;
	}
	public void setOptions(LiveTaskOption[] options) {
		this.options = options;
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
	 * Writes scores_rank, the field that getIntegralRanking reads.
	 */
	public void settIntegralRanking(int integralRanking) {
		this.scores_rank = integralRanking;
	}
	
}
