/*
 * Flower request that carries a who string alongside the WsReqBase fields.
 */
package com.obsazo.live.websocket.item;

public class WsReqFlower extends WsReqBase
{
    private String who;

    public WsReqFlower()
    {
        super(OptionType.flower);
    }
    
    public String getWho()
    {
        return who;
    }

    public void setWho(String who)
    {
        this.who = who;
    }
}
