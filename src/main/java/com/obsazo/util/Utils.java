/*
 * Static helpers called directly from UI code. They convert second-based timestamp strings to and
 * from display text, format durations and counts, throttle clicks, map levels to icons, and
 * convert, save and blur bitmaps. Every timestamp conversion goes through the private format
 * helper, which multiplies by 1000 for Date and formats with Locale.CHINA in the device's default
 * time zone. The only mutable shared state is the last-click time, which only the synchronized
 * isFastClick reads or writes. fastblur passes pixels back and forth between two buffers through
 * boxBlur, so each pass ends in the array where it started.
 */
package com.obsazo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsazo.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.melviria.common.util.Logggz;

/**
 * 时间格式、数字显示、等级图标、图片处理等零散工具。时间参数中的字符串时间戳都以秒为单位。
 */
public class Utils {

	/**
	 * getTime and getStrTime share this pattern, which keeps them inverse. Changing it changes
	 * both parsing and formatting.
	 */
	private static final String FORMAT_DATE_TIME = "yyyy年MM月dd日HH时mm分";
	/** 两次点击间隔小于它算作连点 */
	private static final long FAST_CLICK_MILLIS = 800;
	/**
	 * Elapsed-realtime of the previous isFastClick call. It starts at 0, so the first call counts
	 * as fast only within 800 ms of boot.
	 */
	private static long sLastClickTime;

	/** 每十级一个图标：1-9、10-19 … 70 级以上 */
	private static final int[] LEVEL_ICONS = { R.drawable.ico_level1_48, R.drawable.ico_level10_48,
			R.drawable.ico_level20_48, R.drawable.ico_level30_48, R.drawable.ico_level40_48,
			R.drawable.ico_level50_48, R.drawable.ico_level60_48, R.drawable.ico_level70_48 };
	/**
	 * Must have the same length and order as LEVEL_ICONS, because levelIndex clamps against
	 * LEVEL_ICONS.length for both arrays.
	 */
	private static final int[] SMALL_LEVEL_ICONS = { R.drawable.ico_level1_26, R.drawable.ico_level10_26,
			R.drawable.ico_level20_26, R.drawable.ico_level30_26, R.drawable.ico_level40_26,
			R.drawable.ico_level50_26, R.drawable.ico_level60_26, R.drawable.ico_level70_26 };

	private static String format(String pattern, String seconds) {
		// Non-numeric input throws NumberFormatException and null throws NullPointerException.
		// trim allows surrounding spaces.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds.trim()) * 1000));
	}

	/** "2016年5月3日9时05分" → 秒时间戳字符串；解析不了返回 null */
	public static String getTime(String dateTime) {
		try {
			// A fresh SimpleDateFormat is built on each call because that class is not
			// thread-safe.
			Date date = new SimpleDateFormat(FORMAT_DATE_TIME, Locale.CHINA).parse(dateTime);
			// Integer division drops the milliseconds. The pattern stops at minutes, so the result
			// is always a whole number of minutes in seconds.
			return String.valueOf(date.getTime() / 1000);
		} catch (ParseException e) {
			Logggz.printStackTrace(e);
			return null;
		}
	}

	/** 秒时间戳 → "2016年05月03日09时05分"，与 getTime 互逆 */
	public static String getStrTime(String seconds) {
		return format(FORMAT_DATE_TIME, seconds);
	}

	/** 秒时间戳 → 当天时刻 "HH:mm:ss"，配合 getMill */
	public static String getTime2(String seconds) {
		return format("HH:mm:ss", seconds);
	}

	/** "HH:mm:ss" → 当天零点起的毫秒数 */
	public static int getMill(String time) {
		String[] parts = time.split(":");
		// Example: "01:02:03" gives (1*60+2)*60+3 = 3723 s, then 3723000 ms. Input with fewer than
		// three parts throws ArrayIndexOutOfBoundsException.
		return ((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60 + Integer.parseInt(parts[2])) * 1000;
	}

	/** 秒时间戳 → 当天时刻 "HH:mm"，配合 getMinute */
	public static String getTime3(String seconds) {
		return format("HH:mm", seconds);
	}

	/** "HH:mm" → 当天零点起的分钟数 */
	public static int getMinute(String time) {
		String[] parts = time.split(":");
		// Example: "09:05" gives 9*60+5 = 545.
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/** 秒时间戳 → 距现在多久："刚刚"、"5分钟前"、"3小时前"、"2天前"，一个月以上给日期 */
	public static String getStandardDate(String seconds) {
		long time = Long.parseLong(seconds.trim());
		// Clamping at 0 makes timestamps slightly in the future show as just now instead of a
		// negative count.
		long ago = Math.max(0, System.currentTimeMillis() / 1000 - time);
		if (ago < 60) {
			return "刚刚";
		} else if (ago < 3600) {
			return ago / 60 + "分钟前";
		} else if (ago < 24 * 3600) {
			return ago / 3600 + "小时前";
		} else if (ago < 30 * 24 * 3600) {
			// Example: 100000 s ago is not under 86400 but is under 2592000, so it gives
			// 100000/86400 = 1 day ago.
			return ago / (24 * 3600) + "天前";
		}
		// From 30 days on, the absolute local date is shown instead of a relative count.
		return format("yyyy-MM-dd", seconds);
	}

	/** 毫秒 → "mm:ss"，一小时以上 "h:mm:ss" */
	public static String stringForTime(int timeMs) {
		// Example: 3725000 ms gives 3725 s, so seconds 5, minutes 2, hours 1, giving "1:02:05".
		// 65000 ms gives "01:05". Locale.US keeps the digits ASCII.
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/** 一万以上按"万"显示，保留一位小数：12345 → "1.2万" */
	public static String getCount(long count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		// %.1f rounds half up. 12345 gives 1.2345, shown as "1.2万". 99999 gives "10.0万".
		return String.format(Locale.US, "%.1f万", count / 10000.0);
	}

	/** "#RRGGBB" 或 "#AARRGGBB" */
	public static boolean isRGB(String color) {
		// matches must cover the whole string, so the short "#FFF" form and names without "#" are
		// rejected.
		return color != null && color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
	}

	/** 距上次调用不足 FAST_CLICK_MILLIS 时返回 true（本次点击应忽略） */
	public static synchronized boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		// The time is recorded even when the click is fast, so steady tapping keeps returning true
		// until an 800 ms gap occurs.
		boolean fast = now - sLastClickTime < FAST_CLICK_MILLIS;
		sLastClickTime = now;
		return fast;
	}

	public static void setLevel(TextView tv, ImageView iv, int level) {
		tv.setText(String.valueOf(level));
		iv.setImageResource(LEVEL_ICONS[levelIndex(level)]);
	}

	public static void setSmallLevel(TextView tv, ImageView iv, int level) {
		tv.setText(String.valueOf(level));
		iv.setImageResource(SMALL_LEVEL_ICONS[levelIndex(level)]);
	}

	/**
	 * Example: level 35 gives 3, the 30-39 icon. Level 95 gives 9, clamped to 7. Level -15 gives
	 * -1, clamped to 0.
	 */
	private static int levelIndex(int level) {
		return Math.max(0, Math.min(level / 10, LEVEL_ICONS.length - 1));
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is returned rather than a copy, so drawing on it changes
		// the drawable too.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Colour and shape drawables report -1 for intrinsic size. A floor of 1 keeps createBitmap
		// from getting a non-positive size.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// As a side effect, the drawable's bounds stay set to this size after the call.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 按 PNG 存到 dir/name */
	public static void saveBitmap(String dir, String name, Bitmap bitmap) {
		File file = new File(dir, name);
		// Creates any missing directories; a failure there only shows up as the IOException from
		// opening the stream.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// The finally block closes the file even if compress throws. IOExceptions from
				// opening or closing are logged and swallowed, so the caller gets no failure
				// signal.
				out.close();
			}
		} catch (IOException e) {
			Logggz.printStackTrace(e);
		}
	}

	/**
	 * 模糊：半径 radius 的方框均值，横竖各做一遍，重复三遍近似高斯。返回新图，原图不变。
	 */
	public static Bitmap fastblur(Bitmap source, int radius) {
		// Copying first leaves the source untouched and gives a mutable bitmap for setPixels. A
		// radius below 1 returns this unblurred copy.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Each pass blurs rows from pix into tmp, then columns from tmp back into pix, so the
		// result is in pix after all three passes.
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 一行（horizontal）或一列的滑动窗口均值，边缘按最近像素延伸 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		// Horizontal means h lines of w pixels, neighbours 1 apart. Vertical means w columns of h
		// pixels, neighbours w apart in the row-major array.
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int a = 0, red = 0, g = 0, b = 0;
			// Seeds the window for i = 0 with indices -r..r clamped to 0..len-1. Example: with r =
			// 2 the indices read are 0,0,0,1,2, so the edge pixel counts r+1 times.
			for (int i = -r; i <= r; i++) {
				int p = in[start + Math.max(0, Math.min(i, len - 1)) * step];
				// Alpha uses >>> so a pixel with alpha above 127 does not give a negative sum.
				a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Edges are replicated, so the window always holds exactly div samples. Each
				// channel average stays in 0..255, so the shifted fields never overlap.
				out[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				// Slides the window by one: it adds the pixel entering at i+r+1 and drops the one
				// leaving at i-r, both clamped to the ends of the line.
				int p1 = in[start + Math.min(i + r + 1, len - 1) * step];
				int p0 = in[start + Math.max(i - r, 0) * step];
				a += (p1 >>> 24) - (p0 >>> 24);
				red += ((p1 >> 16) & 0xff) - ((p0 >> 16) & 0xff);
				g += ((p1 >> 8) & 0xff) - ((p0 >> 8) & 0xff);
				b += (p1 & 0xff) - (p0 & 0xff);
			}
		}
	}
}
