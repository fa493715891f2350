/*
 * Maps the device's current connection to a protobuf network-type enum. Wi-Fi wins whenever it is
 * connected; otherwise the mobile network class picks 2G, 3G or 4G.
 */
package cylalin.protobuf;

import android.content.Context;

import com.obsazo.GlobalApplication;
import com.obsazo.GlobalNetworkState;

import mobi.melviria.common.net.TelephonyManagerUtil;

import cylalin.XyhPbComm;

public class ClientNetTypeHelper {

	public static XyhPbComm.pbNetType getCilentNetType(Context context) {
		GlobalNetworkState networkState = GlobalApplication.getInstance().getNetworkState();
		XyhPbComm.pbNetType netType;
		if(networkState.isWifiConnected()){
			netType = XyhPbComm.pbNetType.NETWORK_WIFI;
		}else{
			// Classes 1, 2 and 3 map to 2G, 3G and 4G. Any other value gives NETWORK_UNKNOWN. The
			// context is used only here, not for the Wi-Fi check.
			int networkClass = TelephonyManagerUtil.getNetworkClass(context);
			switch (networkClass) {
			case 1:
				netType = XyhPbComm.pbNetType.NETWORK_2_G;
				break;
			case 2:
				netType = XyhPbComm.pbNetType.NETWORK_3_G;
				break;
			case 3:
				netType = XyhPbComm.pbNetType.NETWORK_4_G;
				break;
			default:
				netType = XyhPbComm.pbNetType.NETWORK_UNKNOWN;
				break;
			}
		}
		
		return netType;
	}
	
}
