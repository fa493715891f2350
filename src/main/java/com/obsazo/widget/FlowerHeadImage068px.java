/*
 * Draws an avatar over a fixed background image from the app's assets. The avatar is scaled to 60
 * by 60, clipped to a circle and centered on a copy of the background. A null bitmap is returned
 * unchanged.
 */
package com.obsazo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.melviria.common.app.AssetsHelper;
import mobi.melviria.common.io.BitmapZoom;

public class FlowerHeadImage068px {
	
	private Bitmap mHeadBgBitmap;
	private int mInnerSize;
	
	public FlowerHeadImage068px(Context context) {
		mHeadBgBitmap = AssetsHelper.getBitmapFromAssets(context, "liveroom_bottombar_bg_f_people.png");
		// The 60-pixel size is used for scaling, clipping and centering alike.
		mInnerSize = 60;
	}

	public Bitmap getRoundedHeadBitmap(Bitmap bitmap) {
		
		if (bitmap != null) {
			Bitmap output = Bitmap.createBitmap(mHeadBgBitmap.getWidth(), mHeadBgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			Canvas canvas = new Canvas(output);
			canvas.drawBitmap(mHeadBgBitmap, 0, 0, paint);
			
			Bitmap zbm = BitmapZoom.zoom(bitmap,mInnerSize,mInnerSize);
			Bitmap hdnew = getRoundedCornerBitmap(zbm);
			// The subtraction and division are integer arithmetic before the float store. A
			// 68-wide background gives (68-60)/2 = 4; a 69-wide one also gives 4, rounded down.
			float dw = (mHeadBgBitmap.getWidth() - mInnerSize) / 2;
			float dh = (mHeadBgBitmap.getHeight() - mInnerSize) / 2;
			canvas.drawBitmap(hdnew, dw, dh, paint);
			
			return output;
		}
		
		return bitmap;
	}
	
	private Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(mInnerSize, mInnerSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
	
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, mInnerSize, mInnerSize);
		RectF rectF = new RectF(rect);
		// A radius of half the side on a square turns the rounded rectangle into a full circle:
		// 60/2 = 30.
		float roundPx = mInnerSize/2;
	
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	
		// SRC_IN keeps avatar pixels only where the circle was painted, so the corners stay
		// transparent. Both rectangles are 60 by 60, so the copy is not scaled.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
	
		return output;
	}
}
