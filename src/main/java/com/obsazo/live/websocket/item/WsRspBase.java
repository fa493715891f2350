/*
 * Common fields of the websocket responses. The op, error code and message, raw data string and
 * server timestamp come from the parsed JSON. The parse time and the raw JSON are set by
 * WsRspBaseParser. getOptionType maps op through OptionType.toEnum, and isSuccess tests the error
 * code against zero.
 */
package com.obsazo.live.websocket.item;

public class WsRspBase 
{
	/**
	 * Only this value makes isSuccess return true.
	 */
	public final static int ERRCODE_SUCCESS = 0;
	public final static int ERRCODE_NOT_LOGGED_IN = 516;
	public final static int ERRCODE_SESSION_EXPIRED = 509;

	public final static int ERRCODE_COUSE_EEEOR = 999999999;
	public final static int ERRCODE_DIALOG_EEEOR = 999999998;
	public final static int ERRCODE_OTHER_LOGGEDIN = 999999997;
	public final static int ERRCODE_THAW_EEEOR = 999999995;
	public final static int ERRCODE_NO_LOGGED = 999999994;
	public final static int ERRCODE_SIGN_GUOQI = 999999993;
	public final static int ERRCODE_SIGN_ERROR = 999999992;
	public final static int ERRCODE_USER_NOEXISTS = 999999991;
	public final static int ERRCODE_PLEASE_RELOGIN = 999999990;
	
    protected String op;
    protected int errcode;
    protected String errmsg;
    protected String data;
    
    private long timestamp;
    
    /**
     * Local clock reading in milliseconds taken when the JSON was parsed. Together with timestamp
     * it gives the clock offset used by getTimestampCorrected.
     */
    protected long parsetime;
    protected String json;
    
    public boolean isSuccess()
    {
        return this.getErrcode() == ERRCODE_SUCCESS;
    }

    public int getErrcode()
    {
        return errcode;
    }

    protected void setErrcode(int errcode)
    {
        this.errcode = errcode;
    }
    
    public String getErrmsg()
    {
        return errmsg;
    }

    protected void setErrmsg(String errmsg)
    {
        this.errmsg = errmsg;
    }
    
    /**
     * If the JSON had no op, op stays null and toEnum throws NullPointerException.
     */
    public OptionType getOptionType()
    {
        return OptionType.toEnum(op);
    }

    /**
     * Estimates the current server time by shifting the local clock by the offset seen at parse
     * time; both clocks must use the same unit. Example: a server timestamp of 1000 parsed at
     * local 1300 gives an offset of 300, so at local 1500 this returns 1200.
     */
    public long getTimestampCorrected()
    {
        return System.currentTimeMillis() - (parsetime - timestamp);
    }

    public long getTimestampClient()
    {
        return parsetime;
    }

    protected void setTimestampClient(long timestamp_client)
    {
        this.parsetime = timestamp_client;
    }

    public long getTimestampServer()
    {
        return timestamp;
    }

    protected void setTimestampServer(long timestamp_server)
    {
        this.timestamp = timestamp_server;
    }

    public String getData()
    {
        return data;
    }
    
    public String getJson()
    {
        return json;
    }
   
    protected void setJson(String json)
    {
        this.json = json;
    }
}
