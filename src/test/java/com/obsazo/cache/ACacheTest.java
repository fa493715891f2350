/*
 * Writes a string and a 4 by 2 bitmap drawable to an ACache, reads them back through a second
 * ACache.get for the same context, and checks that a missing key gives null.
 */
package com.obsazo.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACacheTest {

	@Test
	public void stringsAndPicturesComeBackFromDisk() {
		Application app = RuntimeEnvironment.getApplication();
		ACache cache = ACache.get(app);
		assertNull(cache.getAsString("propversion"));
		cache.put("propversion", "3");
		cache.put("17", new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)));

		// The second get is expected to see both entries, and a key that was never written, 18,
		// comes back as null.
		ACache again = ACache.get(app);
		assertEquals("3", again.getAsString("propversion"));
		Drawable icon = again.getAsDrawable("17");
		assertEquals(4, icon.getIntrinsicWidth());
		assertNull(again.getAsDrawable("18"));
	}
}
