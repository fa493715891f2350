/*
 * Runs one clock-sync exchange over UDP with the request host on port 8123 for each req() call.
 * req() starts a new thread running mRunnable, which builds a UdpReqNtpItem, records it in
 * mReqHashMap under its serial, sends it and waits for a reply. A reply whose serial is in the map
 * is combined with the stored t1 into a NetworkTimeProtocolItem. That item becomes the value of
 * getLastNTPItem() and is passed to the listener. The map, the last item and the listener are
 * static state, shared by all callers and worker threads.
 */
package com.obsazo.net.time;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

import com.obsazo.SF;
import com.obsazo.net.RequestHelper;

import mobi.melviria.common.util.DateTime;
import mobi.melviria.common.util.Logggz;

public class UdpNdpHelper {
	public interface OnReceiveListener {
		public void onReceive(NetworkTimeProtocolItem pNetworkTimeProtocolItem);
	}

	private static final int SERVER_PORT = 8123;

	private static NetworkTimeProtocolItem mNetworkTimeProtocolItem;

	static Logggz mLogggz = new Logggz(UdpNdpHelper.class.getSimpleName());

	private static HashMap<Short, UdpReqNtpItem> mReqHashMap = new HashMap<Short, UdpReqNtpItem>();

	private static OnReceiveListener mOnReceiveListener;

	/**
	 * Looks the host up again on each call; on UnknownHostException it logs the error and returns
	 * null.
	 */
	private static InetAddress getInetAddress() {
		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddress.getByName(RequestHelper.getServerHost());
		} catch (UnknownHostException e) {
			Logggz.printStackTrace(e);
		}
		return inetAddress;
	}

	/**
	 * Returns null on any failure, including a receive that runs past the SF.Count.NET_TIMEOUT
	 * socket timeout.
	 */
	private static UdpRspNtpItem send(UdpReqNtpItem pUdpReqNtpItem) {
		DatagramSocket socket = null;
		long t1;
		long t4;
		try {
			byte[] reqData = pUdpReqNtpItem.getData();
			DatagramPacket reqDatagramPacket = new DatagramPacket(reqData,
					reqData.length, getInetAddress(), SERVER_PORT);
			socket = new DatagramSocket();
			socket.setSoTimeout(SF.Count.NET_TIMEOUT);
			t1 = currentTimeMillis();
			socket.send(reqDatagramPacket);
			pUdpReqNtpItem.setT1(t1);
			// 20 bytes fits the reply layout that UdpRspNtpItem reads: two shorts followed by two
			// longs.
			byte[] rspData = new byte[20];
			DatagramPacket rspDatagramPacket = new DatagramPacket(rspData,
					rspData.length, getInetAddress(), SERVER_PORT);
			socket.receive(rspDatagramPacket);
			t4 = currentTimeMillis();
			UdpRspNtpItem udpRspNtpItem = new UdpRspNtpItem(rspData);
			udpRspNtpItem.setT4(t4);
			return udpRspNtpItem;
		} catch (Exception e) {
			Logggz.printStackTrace(e);
			return null;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				Logggz.printStackTrace(e);
			}
		}
	}

	private static Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			UdpReqNtpItem reqntp = new UdpReqNtpItem();
			mReqHashMap.put(reqntp.getSerialn(), reqntp);
			UdpRspNtpItem rsp = send(reqntp);
			// If no reply comes, or the reply has an unknown serial, the last item and the
			// listener are left untouched.
			if (rsp != null && mReqHashMap.containsKey(rsp.getSerialn())) {
				UdpReqNtpItem req = mReqHashMap.get(rsp.getSerialn());
				NetworkTimeProtocolItem ntpItem = new NetworkTimeProtocolItem(
						req.getT1(), rsp.getT2(), rsp.getT3(), rsp.getT4());
				mNetworkTimeProtocolItem = ntpItem;
				mLogggz.d("" + ntpItem.getT()
						+ "" + ntpItem.getD()
						+ ""
						+ DateTime.from(ntpItem.getCorrectedTimeMillis()).toString());
				// The listener runs on the worker thread, not on the thread that called req().
				if (mOnReceiveListener != null) {
					mOnReceiveListener.onReceive(ntpItem);
				}
			}
		}
	};

	public static void req() {
		try {
			new Thread(mRunnable).start();
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
	}

	public static NetworkTimeProtocolItem getLastNTPItem() {
		return mNetworkTimeProtocolItem;
	}

	public static void setOnReceiveListener(OnReceiveListener pOnReceiveListener) {
		mOnReceiveListener = pOnReceiveListener;
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
