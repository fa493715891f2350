/*
 * A card-flip transform about the vertical axis through a given centre, which runs for 800 ms
 * unless the duration is changed. Each frame reports its interpolated time to the listener before
 * the angle is computed.
 */
package com.obsazo.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴的翻牌动画。每帧把插值时间交给 InterpolatedTimeListener，调用方在过半时换上背面的内容；
 * 过半后少转 180 度，使新内容正面朝外。
 */
public class RotateAnimation extends Animation {

	private static final long DURATION = 800;

	private final float mCenterX;
	private final float mCenterY;
	/** true 时反向翻转 */
	private final boolean mReverse;
	private Camera mCamera;
	private InterpolatedTimeListener mListener;

	public RotateAnimation(float centerX, float centerY, boolean reverse) {
		mCenterX = centerX;
		mCenterY = centerY;
		mReverse = reverse;
		setDuration(DURATION);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Created here, so applyTransformation relies on the framework calling initialize first.
		mCamera = new Camera();
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		mListener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mListener != null) {
			mListener.interpolatedTime(interpolatedTime);
		}
		float degree = 180 * interpolatedTime;
		// Past the midpoint the angle jumps back by 180: t = 0.25 gives 45, t = 0.5 gives 90 (edge
		// on), t = 0.75 gives -45 and t = 1 gives 0.
		if (interpolatedTime > 0.5f) {
			degree -= 180;
		}
		if (mReverse) {
			degree = -degree;
		}
		Matrix matrix = t.getMatrix();
		// Saving and restoring stops the camera's rotation from adding up across frames.
		mCamera.save();
		mCamera.rotateY(degree);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the centre to the origin before the rotation and back after it turns the view
		// about (mCenterX, mCenterY) rather than its top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}

	public interface InterpolatedTimeListener {
		public void interpolatedTime(float interpolatedTime);
	}
}
