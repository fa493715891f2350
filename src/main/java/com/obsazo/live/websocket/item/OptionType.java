/*
 * Maps each websocket operation to the op string carried in messages, and turns an incoming op
 * string back into its constant. Response classes call toEnum on their op field, and each request
 * class passes one of these constants to WsReqBase.
 */
package com.obsazo.live.websocket.item;

public enum OptionType {
	none(""),
	handshake("handshake"),
	sign("sign"),
	dotask("dotask"),
	sendall("sendall"),
	updatecoins("updatecoins"),
	updatewatchers("updatewatchers"),
	watchers("watchers"),
	sendresult("sendresult"),
	publishrank("publishrank"),
	getrank("getrank"),
	transmode("transmode"),
	thaw("thaw"),
	liveinfo("liveinfo"),
	flower("flower"),
	heartbeat("heartbeat"),
	sendallreply("sendallreply"),
	displayed("displayed");
	
    /**
     * The wire string. For none it is empty; every other constant uses its own name.
     */
    private final String value;

    private OptionType(String value)
    {
        this.value = value;
    }
    
    public String getValue()
    {
        return value;
    }
    
    public static OptionType toEnum(String opstr)
    {
    	// Compares opstr with each known value in turn and falls back to none, so an unknown or
    	// empty string yields none. A null opstr throws NullPointerException at the first equals.
    	// A new constant must also be added to this chain, or it will parse as none.
    	return (opstr.equals(handshake.getValue())) ? handshake :
               (opstr.equals(sign.getValue())) ? sign :
               (opstr.equals(dotask.getValue())) ? dotask :
               (opstr.equals(sendall.getValue())) ? sendall :
               (opstr.equals(updatecoins.getValue())) ? updatecoins :
               (opstr.equals(updatewatchers.getValue())) ? updatewatchers :
               (opstr.equals(sendresult.getValue())) ? sendresult :
               (opstr.equals(publishrank.getValue())) ? publishrank :
               (opstr.equals(getrank.getValue())) ? getrank :
               (opstr.equals(transmode.getValue())) ? transmode :
               (opstr.equals(thaw.getValue())) ? thaw :
               (opstr.equals(liveinfo.getValue())) ? liveinfo :
               (opstr.equals(flower.getValue())) ? flower :
               (opstr.equals(watchers.getValue())) ? watchers :
               (opstr.equals(heartbeat.getValue())) ? heartbeat :
               (opstr.equals(displayed.getValue())) ? displayed :
               (opstr.equals(sendallreply.getValue())) ? sendallreply :
               none;
    }
}
