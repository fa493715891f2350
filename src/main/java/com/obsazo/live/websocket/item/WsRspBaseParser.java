/*
 * Parses responses in two steps. First, parse(json) reads only the common fields so the op can be
 * checked. Then parse(rsp, dstcls) reparses the same stored JSON into a response subclass, which
 * must extend WsRspBase for the cast to hold.
 */
package com.obsazo.live.websocket.item;

import com.obsazo.GlobalApplication;

public class WsRspBaseParser 
{
    public static WsRspBase parse(String json)
    {
        WsRspBase result = GlobalApplication.getGson().fromJson(json, WsRspBase.class);  
        result.setTimestampClient(System.currentTimeMillis());
        result.setJson(json);
        
        return result;
    }
    
    public static WsRspBase parse(WsRspBase rsp, Class dstcls)
    {
        WsRspBase result = (WsRspBase)GlobalApplication.getGson().fromJson(rsp.getJson(), dstcls);  
        
        // Copies the original parse time so getTimestampCorrected still measures from when the
        // message was first parsed.
        result.setTimestampClient(rsp.getTimestampClient());
        result.setJson(rsp.getJson());
        
        return result;
    }
}
