/*
 * Socket settings: the heartbeat interval in milliseconds and two endpoints on the same server
 * host with different ports.
 */
package mobi.melviria.common.net.socket;

import com.obsazo.net.RequestHelper;

import mobi.melviria.common.net.Host;

public class MelviRiaSocketConfig {

	/** socket连接的心跳间隔 */
	public static final int INTERVAL_HEART_BEAT = 30 * 1000;

	public static final Host SOCKET_HOST = new Host(RequestHelper.getServerHost(), 8802);
	
	public static final Host SOCKET_GUEST = new Host(RequestHelper.getServerHost(), 8806);

}
