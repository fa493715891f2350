/*
 * Computes MD5 digests of bytes, text or file content and formats them with SHA1.toHex.
 */
package mobi.melviria.common.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5 {

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected and is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	public static String get(byte[] data) {
		return SHA1.toHex(newDigest().digest(data));
	}

	/** Of the text's UTF-8 bytes. */
	public static String get(String text) {
		return get(text.getBytes(Charset.forName("UTF-8")));
	}

	/** Of the file's content. */
	public static String get(File file) throws IOException {
		MessageDigest digest = newDigest();
		InputStream in = new FileInputStream(file);
		try {
			// The file is read in 8 KB chunks so that a large file is never held in memory whole;
			// the stream closes even when a read fails, and the IOException reaches the caller.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return SHA1.toHex(digest.digest());
	}
}
