/*
 * Reports live-stream statistics to the server as one-shot UDP datagrams. updataLiveState fills a
 * ReqUdpLiveStatistics message with the login user id, loss rates, audio and video flags, send
 * speed and the current network type. It wraps the message in a PacketItemUdp and sends it through
 * a DatagramSocket that is opened and closed on each call. All sending methods are static and need
 * no instance.
 */
package mobi.melviria.common.net.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obsazo.GlobalCurrentData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import mobi.melviria.common.util.Logggz;

import cylalin.XyhPbComm;
import cylalin.XyhPbCs;
import cylalin.protobuf.PacketItemUdp;

public class MelviRiaSocketUdp {

	
	public interface OnReceiveListener {
		
		void onReceive(PacketItemUdp item);
		
	}
	
	private MelviRiaSocketUdp.OnReceiveListener mOnReceiveListener;
	
	public MelviRiaSocketUdp() {
		
	}
	
	public MelviRiaSocketUdp(MelviRiaSocketUdp.OnReceiveListener listener) {
		setOnReceiveListener(listener);
	}
	
	public void setOnReceiveListener(MelviRiaSocketUdp.OnReceiveListener listener) {
		mOnReceiveListener = listener;
	}
	
	/**
	 * Serializes the item with toBuffer and hands the bytes to the private overload.
	 */
	public static void send(PacketItemUdp packetItem) {
		send(packetItem.toBuffer());
	}
	
	/**
	 * Resolves the host and sends on the caller's thread, so it must not run on Android's main
	 * thread. Socket and I/O errors are logged and not rethrown.
	 */
	private static void send(final byte[] bufferSend) {

				try {
					byte[] bufferRecv = new byte[4096];
					
					DatagramPacket packetSend = new DatagramPacket(bufferSend, bufferSend.length, InetAddress.getByName("s1.socket-server.example"), 18806);
					DatagramPacket packetRecv = new DatagramPacket(bufferRecv, bufferRecv.length);
					
					// The no-argument constructor binds to any free local port.
					DatagramSocket datagramSocket = new DatagramSocket();
					datagramSocket.send(packetSend);
					
					PacketItemUdp.fromByteArray(packetRecv.getData());		
					
					datagramSocket.close();
				}
				catch (SocketException ex) {
					Logggz.printStackTrace(ex);
				}
				catch (IOException ex) {
					Logggz.printStackTrace(ex);
				}
	}

	/**
	 * The play timestamp, client local time and net delay are sent as -1 instead of being measured
	 * here. sendByte is cast to int, so values above Integer.MAX_VALUE wrap.
	 */
	@SuppressWarnings("deprecation")
	public static void updataLiveState(final Context cxt,int liveId,int frameLossRate,int audioLossRate,boolean audioEnable,boolean CameraEnable,long sendByte,int feedId){
		
		XyhPbCs.ReqUdpLiveStatistics.Builder builder = XyhPbCs.ReqUdpLiveStatistics.newBuilder();
		builder.setUserId((int)GlobalCurrentData.getLogin().id);
		builder.setLiveId(liveId);
		builder.setFeedId(feedId);
		builder.setPlayTimestamp(-1);
		builder.setFrameLossRate(frameLossRate);
		builder.setAudioLossRate(audioLossRate);
		builder.setEnableAudio(audioEnable);
		builder.setEnableVideo(CameraEnable);
		builder.setSendSpeed((int)sendByte);
		builder.setClienttype(XyhPbComm.ClientType.ANDROID);
		builder.setClientLocalTime(-1);
		builder.setNetDelay(-1);
		builder.setCilentNetType(getCurrentNetType(cxt));
		send(new PacketItemUdp(XyhPbCs.CmdType._ReqUdpLiveStatistics, builder.build()));
	}
	
	
	/**
	 * Maps the active network to a protocol enum, for example HSDPA to 3G and LTE to 4G. No active
	 * network, other mobile subtypes and other network types all stay NETWORK_UNKNOWN.
	 */
	public static XyhPbComm.pbNetType getCurrentNetType(Context cxt) {

		XyhPbComm.pbNetType type = XyhPbComm.pbNetType.NETWORK_UNKNOWN;

		ConnectivityManager connectMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();

		if (info == null) {
			type = XyhPbComm.pbNetType.NETWORK_UNKNOWN;
		}
		else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			type = XyhPbComm.pbNetType.NETWORK_WIFI;
		}
		else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = info.getSubtype();
			if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EVDO_B)
			{
				type = XyhPbComm.pbNetType.NETWORK_3_G;
			}
			else if (subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_CDMA)
			{
				type = XyhPbComm.pbNetType.NETWORK_2_G;
			}
			else if (subType == TelephonyManager.NETWORK_TYPE_LTE)
			{
				type = XyhPbComm.pbNetType.NETWORK_4_G;
			}
		}
		
		return type;
	}
	

}
