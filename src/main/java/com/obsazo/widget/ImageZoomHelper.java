/*
 * Scales a bitmap to the screen width, or to that width minus a margin on each side. Each scaling
 * passes its width and a height limit of three quarters of that width to BitmapZoom.
 */
package com.obsazo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.io.BitmapZoom;

public class ImageZoomHelper {

	private DisplayHelper mDisplayHelper;
	/**
	 * 竖屏时屏幕的宽度
	 */
	private int mDisplayWidth;
	/**
	 * 竖屏时屏幕最大的高度
	 */
	private int mDisplayMaxHeight;
	/**
	 * 竖屏时屏幕宽度减去两侧边距
	 */
	private int mDisplaySpacingWidth;
	/**
	 * 减去边距后的最大高度
	 */
	private int mDisplaySpacingMaxHeight;

	/**
	 * @param contentSpacingResId 内容图片与屏幕边框的距离
	 */
	public ImageZoomHelper(Context context,int contentSpacingResId) {
		// The context must be an Activity, or the cast throws.
		mDisplayHelper = new DisplayHelper((Activity)context);
		mDisplayWidth = mDisplayHelper.getWidthPixels();
		// A 1080-pixel width gives a maximum height of 810.
		mDisplayMaxHeight = mDisplayWidth * 3 / 4;
		int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(contentSpacingResId);
		// The margin is taken from both sides: 1080 - 2 × 24 = 1032, with maximum height 774.
		mDisplaySpacingWidth = mDisplayWidth - ( dimensionPixelOffset * 2);
		mDisplaySpacingMaxHeight = mDisplaySpacingWidth * 3 / 4;
	}

	/**
	 * 将图片缩放,全屏宽,最大高为宽的3/4
	 */
	public Bitmap getFullWidth4B3(Bitmap bitmap) {
		final float displayHeight = BitmapZoom.getNewHeightByNewWidth(bitmap,
				mDisplayWidth, mDisplayMaxHeight);
		return BitmapZoom.zoom(bitmap, mDisplayWidth, displayHeight);
	}
	/**
	 * Works like getFullWidth4B3, but uses the width inside the margins and its three-quarter
	 * limit.
	 */
	public Bitmap getSpacingWidth4B3(Bitmap bitmap) {
		final float displaySpacingHeight = BitmapZoom.getNewHeightByNewWidth(
				bitmap, mDisplaySpacingWidth, mDisplaySpacingMaxHeight);
		return BitmapZoom.zoom(bitmap,mDisplaySpacingWidth, displaySpacingHeight);
	}

}
