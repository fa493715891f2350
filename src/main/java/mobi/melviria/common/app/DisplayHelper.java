/*
 * Display and resource helpers bound to one Context.
 */
package mobi.melviria.common.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DisplayHelper {

	private final Context mContext;

	public DisplayHelper(Context context) {
		mContext = context;
	}

	public int getWidthPixels() {
		// The width in pixels of the current display metrics.
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public Bitmap getBitmap(int drawableId) {
		return BitmapFactory.decodeResource(mContext.getResources(), drawableId);
	}

	/**
	 * A size in pixels as the sp that TextView.setTextSize takes.
	 */
	public static float pixel2SP(Context context, float px) {
		// Example: 42 px at a scaled density of 3 gives 14 sp.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
