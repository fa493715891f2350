/*
 * Hashes text with SHA-1 and provides the hex formatting that MD5 also uses.
 */
package mobi.melviria.common.encrypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

	/**
	 * The SHA-1 digest of the text's UTF-8 bytes as 40 lower-case hex digits.
	 */
	public static String encode(String text) {
		try {
			return toHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8"))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The high nibble comes first, then the low one; the masks undo sign extension, so
			// byte -1 gives "ff" and byte 10 gives "0a" with its leading zero.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
