/*
 * Works out the clock offset and the round-trip delay from the four timestamps of one exchange,
 * and applies the offset to the local clock.
 */
package com.obsazo.net.time;

public class NetworkTimeProtocolItem {
	private long t1;// 本地发送请求的时刻
	private long t2;// 服务器收到请求的时刻
	private long t3;// 服务器发送回复的时刻
	private long t4;// 本地收到回复的时刻
	private long t;
	private long d;

	public NetworkTimeProtocolItem(long pT1, long pT2, long pT3, long pT4) {
		t1 = pT1;
		t2 = pT2;
		t3 = pT3;
		t4 = pT4;
		// t is the server clock minus the local clock, and d is the round trip without the
		// server's own time. For t1=1000, t2=1510, t3=1520, t4=1030: t=(510-(-490))/2=500 and
		// d=510-490=20.
		t = ((t2 - t1) - (t4 - t3)) / 2;
		d = (t2 - t1) + (t4 - t3);
	}

	public long getCorrectedTimeMillis() {
		return System.currentTimeMillis() + this.t;
	}

	public long getT() {
		return t;
	}

	public long getD() {
		return d;
	}
}
