/*
 * Prepares images for upload by shrinking them to at most MAX_SIDE on the long side and saving
 * them as JPEG. Scaling takes two steps: a power-of-two subsample while decoding, then an exact
 * scale of what was decoded. delFile removes only regular files.
 */
package com.obsazo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mobi.melviria.common.util.Logggz;

/**
 * 上传图片用的文件工具。
 */
public class FileUtils {

	/** 压缩后长边不超过这个像素数 */
	private static final int MAX_SIDE = 1280;
	/**
	 * JPEG quality passed to Bitmap.compress, on its 0-100 scale.
	 */
	private static final int JPEG_QUALITY = 80;

	/**
	 * 把 srcPath 的图片缩到长边不超过 MAX_SIDE，按 JPEG 写到 destPath，返回写好的文件；源图读不出时返回 null。
	 */
	public static File compressFile(String srcPath, String destPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only decode reads the size without allocating pixels.
		BitmapFactory.decodeFile(srcPath, opts);
		int sample = 1;
		// Doubles the sample while half the decoded long side would still reach MAX_SIDE. For
		// example, at 4000x3000, 4000/2 = 2000 so sample becomes 2, then 4000/4 = 1000 stops the
		// loop. If the bounds could not be read, the sizes are not positive and sample stays 1.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		// Fresh options, so inJustDecodeBounds is off and real pixels are decoded at the chosen
		// sample.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return null;
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > MAX_SIDE) {
			// Continuing the example, 2000x1500 scales to 2000*1280/2000 = 1280 by 1500*1280/2000
			// = 960. The aspect ratio is kept, with integer rounding down.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
					bitmap.getHeight() * MAX_SIDE / side, true);
			// The unscaled bitmap is recycled as soon as the scaled copy exists, to free its
			// pixels early.
			bitmap.recycle();
			bitmap = scaled;
		}
		File dest = new File(destPath);
		// Creates missing parent folders so the FileOutputStream can open the path.
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(dest);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logggz.printStackTrace(e);
			return null;
		} finally {
			// Runs on both success and failure, so the bitmap is recycled before either return.
			bitmap.recycle();
		}
		return dest;
	}

	public static boolean delFile(String path) {
		File f = new File(path);
		// A missing path or a directory gives false without deleting anything.
		return f.isFile() && f.delete();
	}
}
