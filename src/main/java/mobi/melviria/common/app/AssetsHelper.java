/*
 * Loads bitmaps bundled in the app's assets.
 */
package mobi.melviria.common.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import mobi.melviria.common.util.Logggz;

public class AssetsHelper {

	/**
	 * Decodes a picture under assets/, or returns null when it cannot be read.
	 */
	public static Bitmap getBitmapFromAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			// decodeStream returns null for data it cannot decode, so null also covers a file that
			// is not an image.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Logggz.printStackTrace(e);
			return null;
		} finally {
			if (in != null) {
				try {
					// The stream is closed on success and failure alike; a close error is only
					// logged, and the decoded result is still returned.
					in.close();
				} catch (IOException e) {
					Logggz.printStackTrace(e);
				}
			}
		}
	}
}
