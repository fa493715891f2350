/*
 * Maps each key to a file under the app cache directory. ACache.get returns one instance per
 * directory, and reads and writes are serialised on that instance. Strings round-trip through
 * UTF-8 bytes and Drawables through PNG; a missing or unreadable file gives null.
 */
package com.obsazo.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obsazo.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import mobi.melviria.common.util.Logggz;

/**
 * 小型磁盘缓存：每个键一个文件，放在应用缓存目录的 ACache 下；字符串按 UTF-8 存，图片按 PNG 存。
 */
public class ACache {

	private static final Map<String, ACache> sInstances = new HashMap<String, ACache>();

	private final Context mContext;
	private final File mDir;

	private ACache(Context context, File dir) {
		// The application context is kept because the instance lives in a static map for the life
		// of the process.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mDir = dir;
		mDir.mkdirs();
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		ACache cache = sInstances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(context, dir);
			sInstances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private File file(String key) {
		// The file name is the key's hashCode in decimal; for example, "a" gives "97".
		return new File(mDir, String.valueOf(key.hashCode()));
	}

	/**
	 * A write replaces the whole file; an I/O error is only logged, so callers never learn of it.
	 */
	private synchronized void write(String key, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(file(key));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logggz.printStackTrace(e);
		}
	}

	private synchronized byte[] read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				byte[] data = new byte[(int) f.length()];
				int n = 0;
				// read may return fewer bytes than asked for, so this loops until the array is
				// full or the stream ends.
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logggz.printStackTrace(e);
			return null;
		}
	}

	public void put(String key, String value) {
		write(key, value.getBytes(StandardCharsets.UTF_8));
	}

	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public void put(String key, Drawable value) {
		Bitmap bitmap = Utils.drawableToBitmap(value);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		write(key, out.toByteArray());
	}

	public Drawable getAsDrawable(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes that do not decode as an image also give null.
		return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
	}
}
