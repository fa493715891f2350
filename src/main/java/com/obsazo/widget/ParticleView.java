/*
 * Shares mHotPaticlesList with a ParticleThread that adds and moves particles, while this view
 * draws them on the UI thread. Each attach starts a new thread seeded with one particle at startX
 * and startY, so those fields must be set before the view is attached.
 */
package com.obsazo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 热度粒子效果：显示时启动 ParticleThread 不断加入并移动粒子，本视图每 80 ms 按各粒子的矩阵重画一次，
 * 移出窗口时停止线程。
 */
public class ParticleView extends View {

	private static final int RADIUS = 6;

	/** ParticleThread 在自己的线程里加入和移动粒子 */
	List<HotPaticle> mHotPaticlesList = Collections.synchronizedList(new ArrayList<HotPaticle>());
	float startX = 0;
	float startY = 0;
	private final int mWidth;
	private final int mHeight;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ParticleThread mThread;

	public ParticleView(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mPaint.setColor(Color.RED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mThread = new ParticleThread(this, new HotPaticle(startX, startY));
		mThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only clears the thread's run flag; the view does not wait for the thread to stop.
		mThread.isRunning = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < mHotPaticlesList.size(); i++) {
			canvas.save();
			// The circle is drawn at the origin and the particle's matrix places it. save and
			// restore keep one particle's transform from affecting the next.
			canvas.concat(mHotPaticlesList.get(i).matrix);
			canvas.drawCircle(0, 0, RADIUS, mPaint);
			canvas.restore();
		}
		// Schedules the next frame after the thread's sleepSpan, so drawing keeps going while the
		// view is shown.
		postInvalidateDelayed(mThread.sleepSpan);
	}
}
