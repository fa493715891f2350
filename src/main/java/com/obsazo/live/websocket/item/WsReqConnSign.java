/*
 * Sign request that carries a timestamp and a signature. The signature is built from the user id,
 * op, APPSECRET, the timestamp and the token. Callers set the timestamp, user id and token first
 * and then call setSign, because setSign reads their current values.
 */
package com.obsazo.live.websocket.item;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.encrypt.SHA1;
import mobi.melviria.common.model.KeyVal;
import mobi.melviria.common.util.ListUtil;

public class WsReqConnSign extends WsReqBase 
{
    private final static String APPSECRET = "YOUR_APP_SECRET";
    
    private long timestamp;
    private String sign;

    public WsReqConnSign()
    {
        super(OptionType.sign);
    }

    /**
     * Values are read at call time, so a later change to any of them leaves sign stale until this
     * runs again. An unset timestamp is signed as 0.
     */
    public void setSign()
    {
        List<KeyVal> lstKeyVal = new ArrayList<KeyVal>();
        lstKeyVal.add(new KeyVal("id", ""+this.getUser_id()));
        lstKeyVal.add(new KeyVal("op", this.getOptionType().getValue()));
        lstKeyVal.add(new KeyVal("appsecret", APPSECRET));
        lstKeyVal.add(new KeyVal("timestamp", ""+this.timestamp));
        lstKeyVal.add(new KeyVal("token", this.getToken()));  
        
        this.sign = sign(lstKeyVal);
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
    
    /**
     * The pairs go through ListUtil.sortToList, then ListUtil.listToString, and the SHA1.encode of
     * that string is returned.
     */
    public static String sign(List<KeyVal> lstKeyVal)
    {
        ListUtil.sortToList(lstKeyVal);
        String argsSorted = ListUtil.listToString(lstKeyVal);
        
        String result = SHA1.encode(argsSorted);
        
        return result;
    }
}
