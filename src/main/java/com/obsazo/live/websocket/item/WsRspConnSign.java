/*
 * Sign response holding the live info, the task array, the live mode and start time, and the
 * user's scores, rank, rank size, coins and watcher count. The parser fills fields directly. By
 * contrast, setIntegral, setIntegralRanking and setStamina first copy the current value into its
 * old_ field, so each getOld method returns the value held before the last setter call.
 */
package com.obsazo.live.websocket.item;

import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.ui.model.LiveTask;

public class WsRspConnSign extends WsRspBase
{
	private LiveInfo live_info;
	private LiveTask[] TU;
	//直播模式
	private int mode;
	public LiveInfo getLiveInfo() {
		return live_info;
	}
	public void setLiveInfo(LiveInfo liveinfo) {
		this.live_info = liveinfo;
	}
	/**
	 * getTasks and getTU return the same TU array.
	 */
	public LiveTask[] getTasks() {
		return TU;
	}
	public void setTasks(LiveTask[] tasks) {
		this.TU = tasks;
	}
	public long getLiveStartTime() {
		return live_time;
	}
	public void setLiveStartTime(long live_start_time) {
		this.live_time = live_start_time;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}

	private long live_time;
	private int scores;
	private int old_scores;
	private int scores_rank;
	private int old_scores_rank;
	private int rank_size;
	private int coins;
	private int old_coins;
	private int watchers;
	
	public LiveTask[] getTU() {
		return TU;
	}
	public void setTU(LiveTask[] tU) {
		TU = tU;
	}
	//用户当前积分
	public int getIntegral() {
		return scores;
	}
	/**
	 * Example: with scores at 10, setIntegral(15) leaves old_scores at 10 and scores at 15. Right
	 * after parsing, the old_ fields are still 0.
	 */
	public void setIntegral(int integral) {
		this.old_scores = this.scores;
		this.scores = integral;
	}
	//用户当前积分排名
	public int getIntegralRanking() {
		return scores_rank;
	}
	public void setIntegralRanking(int integralRanking) {
		this.old_scores_rank = this.scores_rank;
		this.scores_rank = integralRanking;
	}
	//总排名人数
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
	//体力
	public int getStamina() {
		return coins;
	}
	public void setStamina(int stamina) {
		this.old_coins = this.coins;
		this.coins = stamina;
	}
	
	//观看人数
	public int getOnlineCount() {
		return watchers;
	}
	public void setOnlineCount(int onlineCount) {
		this.watchers = onlineCount;
	}
	public int getOldStamina() {
		return this.old_coins;
	}

	public int getOldIntegral() {
        return this.old_scores;
    }

	public int getOldIntegralRanking() {
        return this.old_scores_rank;
    }
	
}
