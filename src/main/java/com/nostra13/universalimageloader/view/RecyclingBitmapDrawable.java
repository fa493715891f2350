package com.nostra13.universalimageloader.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that counts the views showing it (RecyclingImageView reports through
 * setIsDisplayed) and recycles its bitmap once the last one lets it go.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	private int mDisplayRefCount = 0;
	private boolean mHasBeenDisplayed;

	@SuppressWarnings("deprecation")
	public RecyclingBitmapDrawable(Bitmap bitmap) {
		super(bitmap);
	}

	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				mDisplayRefCount++;
				mHasBeenDisplayed = true;
			} else {
				mDisplayRefCount--;
			}
		}
		checkState();
	}

	private synchronized void checkState() {
		if (mDisplayRefCount <= 0 && mHasBeenDisplayed) {
			recycle();
		}
	}

	public synchronized void recycle() {
		Bitmap bitmap = getBitmap();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
