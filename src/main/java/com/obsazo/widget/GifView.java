/*
 * Plays a GIF decoded with android.graphics.Movie, choosing each frame from the time elapsed since
 * setMovieResource. onDraw invalidates itself to keep animating. Each setMovieResource posts the
 * end callback once, delayed by the GIF's duration, and it fires only if repeat is off when it
 * runs.
 */
package com.obsazo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 raw 目录下的 GIF。默认循环播放；setReapet(false) 时播完一遍停在最后一帧，
 * 并在 GIF 的时长过去后回调 onEnd（解不出的 GIF 立即回调）。
 */
public class GifView extends View {

	private Movie mMovie;
	private long mMovieStart;
	private boolean mRepeat = true;
	private onEndLisner mOnEndLisner;

	private final Runnable mEndRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mRepeat && mOnEndLisner != null) {
				mOnEndLisner.onEnd();
			}
		}
	};

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie 只能在软件层上绘制
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		InputStream is = getResources().openRawResource(resId);
		try {
			mMovie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
		mMovieStart = SystemClock.uptimeMillis();
		removeCallbacks(mEndRunnable);
		// Removing the earlier post restarts the end timer for the new resource. A failed decode
		// posts with no delay.
		postDelayed(mEndRunnable, mMovie == null ? 0 : mMovie.duration());
		requestLayout();
		invalidate();
	}

	public void setReapet(boolean repeat) {
		mRepeat = repeat;
	}

	public void setOnEndLisner(onEndLisner listener) {
		mOnEndLisner = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
					resolveSize(mMovie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		// 单帧的 GIF 时长为 0
		int duration = Math.max(mMovie.duration(), 1);
		long played = SystemClock.uptimeMillis() - mMovieStart;
		// In non-repeating mode, once the duration has passed the last frame is drawn and
		// invalidation stops.
		if (!mRepeat && played >= duration) {
			mMovie.setTime(duration);
			mMovie.draw(canvas, 0, 0);
			return;
		}
		// Example: with a duration of 1000 and 2350 ms played, frame time 350 is drawn.
		mMovie.setTime((int) (played % duration));
		mMovie.draw(canvas, 0, 0);
		invalidate();
	}

	public interface onEndLisner {
		public void onEnd();
	}
}
