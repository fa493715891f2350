/*
 * Decodes resource bitmaps and remembers each one, so all of them can be recycled together when
 * the owning view leaves its window.
 */
package mobi.melviria.common.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import mobi.melviria.common.util.Logggz;

public class CustomViewBitmapRecycleUtil {
	private Resources mResources;
	private Set<Bitmap> mBitmapHashSet = new HashSet<Bitmap>();

	public CustomViewBitmapRecycleUtil(Resources res) {
		this.mResources = res;
	}

	public Bitmap loadBitmap(int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(mResources, resId);
		mBitmapHashSet.add(bitmap);
		return bitmap;
	}

	public void onDetachedFromWindow() {
		Iterator<Bitmap> itergtor = mBitmapHashSet.iterator();
		while (itergtor.hasNext()) {
			try {
				// Failures are caught per bitmap, including a null from a failed decode, so the
				// rest still get recycled.
				itergtor.next().recycle();
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
		}
	}

}
