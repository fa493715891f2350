package com.obsazo.live.websocket.item;

import com.obsazo.live.helper.CurrentHelper;

/**
 * Common part of every socket request; the clients send it as Gson JSON, so the fields are the
 * keys. A new request carries the logged-in user, its token and the live being entered.
 */
public class WsReqBase
{
    /** 当前进入的直播 */
    private static int mCurrentLiveId;

    private String op;
    private long user_id;
    private String token;
    private int live_id;
    private long corrected_time;

    public WsReqBase(OptionType type)
    {
        this.op = type.getValue();
        this.user_id = CurrentHelper.getCurrLoginId();
        this.token = CurrentHelper.getCurrLoginToken();
        this.live_id = mCurrentLiveId;
    }

    public static int getCurrentLiveId()
    {
        return mCurrentLiveId;
    }

    public static void setCurrentLiveId(int liveId)
    {
        mCurrentLiveId = liveId;
    }

    public OptionType getOptionType()
    {
        return OptionType.toEnum(op);
    }

    public long getUser_id()
    {
        return user_id;
    }

    public void setUser_id(long user_id)
    {
        this.user_id = user_id;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setLive_id(int live_id)
    {
        this.live_id = live_id;
    }

    /** 客户端按服务器校正后的发送时间(ms) */
    public void setCorrected_time(long corrected_time)
    {
        this.corrected_time = corrected_time;
    }
}
