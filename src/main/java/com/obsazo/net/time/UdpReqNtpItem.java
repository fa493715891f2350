/*
 * Builds the 4-byte request, version then serial as big-endian shorts, and carries the send time
 * t1.
 */
package com.obsazo.net.time;

public class UdpReqNtpItem {
	public static final short SERVER_VERSION = 0;
	private static Short mTotalSerialNo = 1;

	private short serialn;
	private long t1;

	public UdpReqNtpItem() {
		// All instances share one counter. The first request gets serial 1, and a counter value of
		// 32767 gives serial 0.
		serialn = (short) (mTotalSerialNo++ % Short.MAX_VALUE);
	}

	public short getVersion() {
		return SERVER_VERSION;
	}

	public short getSerialn() {
		return serialn;
	}

	public long getT1() {
		return t1;
	}

	public void setT1(long pT1) {
		t1 = pT1;
	}

	public byte[] getData() {
		byte[] data = new byte[4];
		HHUnits.be_short2byteArray(getVersion(), data, 0);
		HHUnits.be_short2byteArray(serialn, data, 2);
		return data;
	}
}
