/*
 * Coins response carrying the user's coins and the previous amount, exposed as getStamina and
 * getOldStamina so a caller can compare the two.
 */
package com.obsazo.live.websocket.item;

public class WsRspViewStamina extends WsRspBase
{
	//用户获得体力
    private int coins;
    //用户之前拥有体力
    private int last_coins;
    
    public int getStamina() {
		return coins;
	}

	public void setStamina(int stamina) {
		this.coins = stamina;
	}

	public int getOldStamina() {
		return last_coins;
	}

	public void setOldStamina(int old_coins) {
		this.last_coins = old_coins;
	}
    
}
