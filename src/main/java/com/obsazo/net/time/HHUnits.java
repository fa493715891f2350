/*
 * Static helpers that pack and unpack short, int and long values in byte arrays at a given offset,
 * in big-endian (be_) or little-endian (le_) byte order. The request and response items use the
 * big-endian forms for their wire layout. No method checks bounds, so the array must hold the
 * offset plus 2, 4 or 8 bytes, or an ArrayIndexOutOfBoundsException follows.
 */
package com.obsazo.net.time;

public class HHUnits {
	public static short be_byteArray2short(byte[] pBytes, int pOffset) {
		short s = 0;
		// The & 0xff mask stops a negative byte from sign-extending into the high bits, so the
		// bytes 0x12, 0x34 give 0x1234.
		s |= (pBytes[pOffset] & 0xff) << 8;
		s |= (pBytes[pOffset + 1] & 0xff);
		return s;
	}
	
	public static void be_short2byteArray(short s, byte[] pBytes, int pOffset) {
		pBytes[pOffset] = (byte) (s >> 8);
		pBytes[pOffset + 1] = (byte) s;
	}

	public static int be_byteArray2int(byte[] pBytes, int pOffset) {
		int i = 0;
		for (int o = 0; o < 4; o++) {
			// Step o puts the byte that is o places from the end into bits 8*o upward, so the last
			// byte lands in the lowest bits.
			i |= (pBytes[pOffset + 3 - o] & 0xff) << o * 8;
		}
		return i;
	}

	public static void be_int2byteArray(int i, byte[] pBytes, int pOffset) {
		for (int o = 0; o < 4; o++) {
			pBytes[pOffset + 3 - o] = (byte) (i >> o * 8);
		}
	}
	public static long be_byteArray2long(byte[] pBytes, int pOffset) {
		long i = 0;
		for (int o = 0; o < 8; o++) {
			// The cast to long must come before the shift, because an int shift by 32 or more
			// wraps: Java uses only the low five bits of the shift distance.
			i |= ((long) (pBytes[pOffset + 7 - o] & 0xff)) << o * 8;
		}
		return i;
	}

	public static void be_long2byteArray(long l, byte[] pBytes, int pOffset) {
		for (int o = 0; o < 8; o++) {
			pBytes[pOffset + 7 - o] = (byte) (l >> o * 8);
		}
	}
	
	public static short le_byteArray2short(byte[] pBytes, int pOffset) {
		short s = 0;
		s |= (pBytes[pOffset + 1] & 0xff) << 8;
		s |= (pBytes[pOffset] & 0xff);
		return s;
	}
	
	public static void le_short2byteArray(short s, byte[] pBytes, int pOffset) {
		pBytes[pOffset] = (byte) s;
		pBytes[pOffset + 1] = (byte) (s >> 8);
	}

	public static int le_byteArray2int(byte[] pBytes, int pOffset) {
		int i = 0;
		for (int o = 0; o < 4; o++) {
			i |= (pBytes[pOffset + o] & 0xff) << o * 8;
		}
		return i;
	}

	public static void le_int2byteArray(int i, byte[] pBytes, int pOffset) {
		for (int o = 0; o < 4; o++) {
			pBytes[pOffset + o] = (byte) (i >> o * 8);
		}
	}
	public static long le_byteArray2long(byte[] pBytes, int pOffset) {
		long i = 0;
		for (int o = 0; o < 8; o++) {
			i |= ((long) (pBytes[pOffset + o] & 0xff)) << o * 8;
		}
		return i;
	}

	public static void le_long2byteArray(long l, byte[] pBytes, int pOffset) {
		for (int o = 0; o < 8; o++) {
			pBytes[pOffset + o] = (byte) (l >> o * 8);
		}
	}
}
