/*
 * Ranking list response with the list of Ranking entries and a show time.
 */
package com.obsazo.live.websocket.item;

import com.obsazo.live.ui.model.Ranking;

import java.util.List;

public class WsRspViewRankingList extends WsRspBase
{
    //排行榜
    private List<Ranking> rank;
    //展示时间
    private long show_time;
    
    /**
     * Has no setter, so its value comes from parsing and stays 0 when the JSON omits it.
     */
    public long getShowTime()
    {
        return show_time;
    }
    
    public List<Ranking> getRankList()
    {
        return rank;
    }
    
    public void setRankList(List<Ranking> rankList)
    {
        this.rank = rankList;
    }
}
