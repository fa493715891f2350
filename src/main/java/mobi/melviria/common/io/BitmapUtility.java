package mobi.melviria.common.io;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtility {

	/**
	 * Writes the picture as a JPEG file at the path, replacing what is there.
	 */
	public static void save2file(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				throw new IOException("compress failed: " + path);
			}
			out.flush();
		} finally {
			out.close();
		}
	}
}
