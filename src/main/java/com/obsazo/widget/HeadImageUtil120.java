/*
 * Builds a circular avatar inside a frame. The source image is scaled to a 100-pixel square,
 * masked to a circle and drawn centred on a background bitmap loaded from assets. The constructor
 * casts the context to Activity, so any other context type throws a ClassCastException.
 */
package com.obsazo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.melviria.common.app.AssetsHelper;
import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.io.BitmapZoom;

public class HeadImageUtil120 {

	private Bitmap mHeadBgBitmap;
	private int		mInnerSize;
	private DisplayHelper mDPIHelper;

	public HeadImageUtil120(Context context) {
		mDPIHelper = new DisplayHelper((Activity)context);
		this.mHeadBgBitmap = AssetsHelper.getBitmapFromAssets(context,
				"bg_head100.png");
		mInnerSize = 100;
	}

	/**
	 * Loads the resource through the display helper; a null result comes back as null.
	 */
	public Bitmap getRoundedHeadBitmap(int mDrawbleId) {
		return getRoundedHeadBitmap(mDPIHelper.getBitmap(mDrawbleId));
	}
	
	/**
	 * A null bitmap is returned unchanged; otherwise the output matches the background's width and
	 * height.
	 */
	public Bitmap getRoundedHeadBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			Bitmap output = Bitmap.createBitmap(mHeadBgBitmap.getWidth(),
					mHeadBgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			Canvas canvas = new Canvas(output);
			canvas.drawBitmap(mHeadBgBitmap, 0, 0, paint);

			Bitmap zbm = BitmapZoom.zoom(bitmap, mInnerSize, mInnerSize);
			Bitmap hdnew = getRoundedCornerBitmap(zbm);

			// Integer division runs before the float conversion, so an odd gap drops half a pixel:
			// (101 - 100) / 2 = 0.
			float dw = (mHeadBgBitmap.getWidth() - mInnerSize) / 2;
			float dh = (mHeadBgBitmap.getHeight() - mInnerSize) / 2;
			canvas.drawBitmap(hdnew, dw, dh, paint);
			
			bitmap = output;
		}
		
		return bitmap;
	}

	/**
	 * 把图片变成圆角
	 * 
	 * @param bitmap
	 *            需要修改的图片
	 * @return 圆角图片
	 */
	private Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(mInnerSize, mInnerSize,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, mInnerSize, mInnerSize);
		RectF rectF = new RectF(rect);

		// A radius of 50, half of 100, makes the rounded square a circle.
		float roundPx = mInnerSize / 2;
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// With SRC_IN the scaled image survives only inside the circle, and the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

}
