/*
 * Response carrying only the user's current score rank, accessed through getIntegralRanking and
 * setIntegralRanking.
 */
package com.obsazo.live.websocket.item;

public class WsRspViewRanking extends WsRspBase
{
	//用户当前积分排名
	private int scores_rank;

	public int getIntegralRanking() {
		return scores_rank;
	}

	public void setIntegralRanking(int integral_ranking) {
		this.scores_rank = integral_ranking;
	}
}
