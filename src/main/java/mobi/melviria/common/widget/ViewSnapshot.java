/*
 * Captures a view's current drawing as a separate bitmap copy by briefly enabling its drawing
 * cache.
 */
package mobi.melviria.common.widget;

import android.graphics.Bitmap;
import android.view.View;

public class ViewSnapshot {
	public static Bitmap getViewSnapshot(View v) {
		v.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);
		return bitmap;
	}
}
