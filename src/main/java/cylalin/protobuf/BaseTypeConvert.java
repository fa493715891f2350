/*
 * Converts ints and shorts to and from big-endian bytes, so 0x01020304 becomes {1, 2, 3, 4}.
 */
package cylalin.protobuf;

/**
 * 包头数值与字节互转（网络字节序，高位在前）
 */
public class BaseTypeConvert {

	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static int toInt(byte[] b, int off) {
		// Masking each byte with 0xff stops negative bytes from sign-extending; four bytes must
		// exist from off.
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	public static byte[] shortToByteArray(short value) {
		return new byte[] { (byte) (value >>> 8), (byte) value };
	}

	public static short toShort(byte[] b, int off) {
		return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
	}

}
