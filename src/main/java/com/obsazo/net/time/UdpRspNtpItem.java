/*
 * Parses a reply datagram: version and serial as big-endian shorts at offsets 0 and 2, and server
 * timestamps t2 and t3 as big-endian longs at offsets 4 and 12.
 */
package com.obsazo.net.time;

public class UdpRspNtpItem {
	private short version;
	private short serialn;
	private long t2;
	private long t3;
	private long t4;

	public UdpRspNtpItem(byte[] pBytes) {
		version = HHUnits.be_byteArray2short(pBytes, 0);
		serialn = HHUnits.be_byteArray2short(pBytes, 2);
		long t2temp = HHUnits.be_byteArray2long(pBytes, 4);
		// Divides by 1000 and rounds up when the remainder is over 500, so 1234501 gives 1235 and
		// 1234500 gives 1234.
		t2 = t2temp / 1000 + (t2temp % 1000 > 500 ? 1 : 0);
		long t3temp = HHUnits.be_byteArray2long(pBytes, 12);
		t3 = t3temp / 1000 + (t3temp % 1000 > 500 ? 1 : 0);
	}

	public short getVersion() {
		return version;
	}

	public void setVersion(short version) {
		this.version = version;
	}

	public short getSerialn() {
		return serialn;
	}

	public void setSerialn(short serialn) {
		this.serialn = serialn;
	}

	public long getT2() {
		return t2;
	}

	public long getT3() {
		return t3;
	}

	public long getT4() {
		return t4;
	}

	public void setT4(long t4) {
		this.t4 = t4;
	}
}
