package mobi.melviria.common.io;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapZoom {

	/**
	 * A copy scaled to the given size, stretching when the proportions differ.
	 */
	public static Bitmap zoom(Bitmap bitmap, float newWidth, float newHeight) {
		Matrix matrix = new Matrix();
		matrix.postScale(newWidth / bitmap.getWidth(), newHeight / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * A copy scaled in proportion so that its longer side is maxSize, e.g. for a thumbnail.
	 */
	public static Bitmap zoom(Bitmap bitmap, float maxSize) {
		float scale = maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
		return zoom(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
	}

	/**
	 * The height that keeps the picture's proportions at newWidth, at most maxHeight.
	 */
	public static float getNewHeightByNewWidth(Bitmap bitmap, int newWidth, int maxHeight) {
		float height = (float) bitmap.getHeight() * newWidth / bitmap.getWidth();
		return Math.min(height, maxHeight);
	}
}
