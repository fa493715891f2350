/*
 * Task result response. It holds the options, live id, task id, the user's chosen id, the right
 * answer, and the user's coins, winning streak count, scores, rank and rank size. Several
 * accessors use names that differ from their fields; see each getter.
 */
package com.obsazo.live.websocket.item;

import com.obsazo.live.ui.model.LiveTaskOption;

public class WsRspTaskResult extends WsRspBase
{
	private LiveTaskOption[] options;
	private int live_id;
	//用户选择的答案
	private int user_seleced_id;
	//题目ID
	private int task_id;
	//正确的答案
	private int right_answer;
	//用户获得体力
	private int coins;
	//联赢题目次数
	private int win_tasks;
	//用户获得积分
	private int scores;
	//用户当前积分排名
	private int scores_rank;
	//总排名人数
	private int rank_size;
	public LiveTaskOption[] getOptions() {
		return options;
	}
	public void setOptions(LiveTaskOption[] options) {
		this.options = options;
	}
	public int getLive_id() {
		return live_id;
	}
	public void setLive_id(int live_id) {
		this.live_id = live_id;
	}
	/**
	 * Has no setter, so its value comes only from parsing.
	 */
	public int getUser_seleced_id() {
		return user_seleced_id;
	}
	public int getTask_id() {
		return task_id;
	}
	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}
	/**
	 * Returns right_answer, which can be compared with getUser_seleced_id.
	 */
	public int getTask_seleced_id() {
		return right_answer;
	}
	public int getStamina() {
		return coins;
	}
	public void setStamina(int stamina) {
		this.coins = stamina;
	}
	/**
	 * Reads win_tasks.
	 */
	public int getWinNumber() {
		return win_tasks;
	}
	public void setWinNumber(int winNumber) {
		this.win_tasks = winNumber;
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
	public void settIntegralRanking(int integralRanking) {
		this.scores_rank = integralRanking;
	}
	public int getIntegralRankingTotal() {
		return rank_size;
	}
	/**
	 * Returns the value it has just stored.
	 */
	public int setIntegralRankingTotal(int integralRankingTotal) {
		this.rank_size = integralRankingTotal;
		return rank_size;
	}
}
