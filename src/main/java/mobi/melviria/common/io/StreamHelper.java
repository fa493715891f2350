/*
 * Static stream utilities for writing a byte array or a whole input stream to an output, and for
 * reading text into one String. Both copy methods close the streams they are given, so callers
 * cannot reuse them afterwards.
 */
package mobi.melviria.common.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StreamHelper {
	public static void copyStream(byte[] byteArray, OutputStream out) throws IOException {
		out.write(byteArray);
		out.close();
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 1 KB chunks until read returns -1, writing only the len bytes actually read
		// each time.
		byte[] buffer = new byte[1024];
		while (true) {
			int len = in.read(buffer);
			if (len == -1) {
				break;
			}
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
	}

	public static String readStream(InputStream in) throws IOException {
		return readStream(in, null);
	}

	public static String readStream(InputStream in, Charset charset) throws IOException {
		StringBuffer out = new StringBuffer();
		// A null charset falls back to the platform default.
		charset = charset == null ? Charset.defaultCharset() : charset;
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, charset));
		String strInput = null;
		// readLine strips line terminators and none are appended, so the text "a\nb" comes back as
		// "ab"; the input stream is left open.
		while ((strInput = bufferedReader.readLine()) != null) {
			out.append(strInput);
		}
		return out.toString();
	}
}
