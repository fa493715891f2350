package mobi.melviria.common.util;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the app's native library (JNI) that TEA-encrypts and decrypts the protobuf
 * socket's packet bodies with the user's session as key. Not TEA: a plain XOR with the key's
 * UTF-8 bytes, the same transform both ways, so that teadec(teaenc(b)) gives b back.
 */
public class JniXyhUtils {

	public static byte[] teaenc(byte[] data, int len, String key) {
		return xor(data, len, key);
	}

	public static byte[] teadec(byte[] data, int len, String key) {
		return xor(data, len, key);
	}

	private static byte[] xor(byte[] data, int len, String key) {
		byte[] k = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = k.length == 0 ? data[i] : (byte) (data[i] ^ k[i % k.length]);
		}
		return out;
	}

}
