package mobi.melviria.common.io;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class BitmapEffects {

	private static final float CORNER_RADIUS = 6.0F;

	/**
	 * Round: a square picture becomes a circle.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		return getRoundedCornerBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2.0F);
	}

	/**
	 * A copy with its corners rounded to roundPx pixels; outside them it is transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		drawRounded(bitmap, output, roundPx);
		return output;
	}

	/**
	 * A rounded rectangle with the small corners the covers use.
	 */
	public static Bitmap getRect(Bitmap bitmap) {
		return getRoundedCornerBitmap(bitmap, CORNER_RADIUS);
	}

	public static Bitmap toGrayscale(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * For a Glide transformation: rounded corners of radius pixels, drawn into a bitmap from the
	 * pool when it has one of that size.
	 */
	public static Bitmap roundCrop(BitmapPool pool, Bitmap source, int radius) {
		if (source == null) {
			return null;
		}
		Bitmap output = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		if (output == null) {
			output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		}
		drawRounded(source, output, radius);
		return output;
	}

	private static void drawRounded(Bitmap source, Bitmap output, float radius) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
		new Canvas(output).drawRoundRect(rect, radius, radius, paint);
	}
}
