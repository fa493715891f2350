/*
 * A View that draws a full ring in one colour and, over it, an arc in a second colour whose sweep
 * is the share of progress in max. The colours, stroke width and max come from XML attributes,
 * with grey, white, 5 px and 100 as defaults.
 */
package com.obsazo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obsazo.android.R;

/**
 * 圆环进度条：底环上从 12 点方向顺时针画出 progress/max 的进度弧。
 */
public class RoundProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final int mRoundColor;
	private final int mRoundProgressColor;
	private final float mRoundWidth;
	private final int mMax;
	private int mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
		mRoundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.WHITE);
		mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		a.recycle();
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		// postInvalidate lets a background thread update the progress.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the stroke lies outside the radius, so subtracting it keeps the ring inside the
		// view: a 100 by 100 view with a 10 px stroke gives radius 45 and a stroke from 40 to 50.
		float radius = Math.min(cx, cy) - mRoundWidth / 2;
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(mRoundProgressColor);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at -90 degrees, the top; the float product keeps fractions, so 25 of 100
		// sweeps 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
	}
}
