/*
 * On each animation frame, moves the child to the point the elapsed fraction reaches along the
 * path and turns it by that same fraction of the rotation.
 */
package com.obsazo.animation;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 让 child 沿 path 飘动，同时转过 rotation 度。child 需位于 parent 的左上角，path 用 parent 的坐标。
 * 只走 path 的第一段轮廓。
 */
public class FloatAnimation extends Animation {

	private final PathMeasure mPm;
	private final float mDistance;
	private final float mRotation;
	private final View mView;

	public FloatAnimation(Path path, float rotation, View parent, View child) {
		mPm = new PathMeasure(path, false);
		mDistance = mPm.getLength();
		mRotation = rotation;
		mView = child;
	}

	@Override
	protected void applyTransformation(float factor, Transformation transformation) {
		Matrix matrix = transformation.getMatrix();
		// Only the position is taken, not the tangent; for example, factor 0.5 on a path of length
		// 600 places the child 300 along it.
		mPm.getMatrix(mDistance * factor, matrix, PathMeasure.POSITION_MATRIX_FLAG);
		// Rotates about the child's own centre, so the turning does not shift its path.
		matrix.preRotate(mRotation * factor, mView.getWidth() / 2f, mView.getHeight() / 2f);
	}
}
