/*
 * Animates 40 falling snowflakes on a SurfaceView from a background thread. surfaceCreated starts
 * the thread, and surfaceDestroyed stops it and waits for it to end. Each frame clears the canvas,
 * moves every flake down by its speed with an occasional sideways drift, and draws it with one of
 * six bitmaps. Flakes that reach the bottom respawn just above the top. The thread sleeps 33 ms
 * between frames, about 30 per second, and mRunning is the shared stop flag.
 */
package com.obsazo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obsazo.GlobalApplication;
import com.obsazo.android.R;

import java.util.Random;

public class SnowView extends SurfaceView implements SurfaceHolder.Callback {

	private Bitmap[] mSnowBitmapAry = new Bitmap[6];
	private Random mRandom = new Random();
	/**
	 * Each flake's position and per-frame speed. The array index also picks the bitmap, by index
	 * modulo 6.
	 */
	private Coordinate[] mSnowAry = new Coordinate[40];
	private Context mContext = null;
	private int mViewHeight = 0;
	private int mViewWidth = 0;
	private SurfaceHolder mHolder;
	/**
	 * volatile so the render thread sees the false written by surfaceDestroyed on the next loop
	 * check.
	 */
	private volatile boolean mRunning = false;
	private Thread mThread;

	public SnowView(Context context) {
		super(context);
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	/**
	 * mViewWidth and mViewHeight must both be positive, because Random.nextInt throws for a bound
	 * of zero or less. Speeds fall in 5 to 14 pixels per frame.
	 */
	public void initSnow() {

		for (int i = 0; i < mSnowAry.length; i++) {
			mSnowAry[i] = new Coordinate(mRandom.nextInt(mViewWidth),
					mRandom.nextInt(mViewHeight), mRandom.nextInt(10) + 5);
		}

	}

	public void initImage() {
		Resources r = this.getContext().getResources();

		mSnowBitmapAry[0] = ((BitmapDrawable) r.getDrawable(R.drawable.snow0))
				.getBitmap();
		mSnowBitmapAry[1] = ((BitmapDrawable) r.getDrawable(R.drawable.snow1))
				.getBitmap();
		mSnowBitmapAry[2] = ((BitmapDrawable) r.getDrawable(R.drawable.snow2))
				.getBitmap();
		mSnowBitmapAry[3] = ((BitmapDrawable) r.getDrawable(R.drawable.snow3))
				.getBitmap();
		mSnowBitmapAry[4] = ((BitmapDrawable) r.getDrawable(R.drawable.snow4))
				.getBitmap();
		mSnowBitmapAry[5] = ((BitmapDrawable) r.getDrawable(R.drawable.snow5))
				.getBitmap();

	}

	/**
	 * Narrows the spawn width by 50 pixels. surfaceCreated overwrites both values with the screen
	 * size.
	 */
	public void setView(int height, int width) {
		mViewHeight = height;
		mViewWidth = width - 50;
	}

	public void resetSnow(int x) {
		// y is between -99 and 0, so the flake re-enters from just above the top edge.
		mSnowAry[x] = new Coordinate(mRandom.nextInt(mViewWidth),
				-mRandom.nextInt(100), mRandom.nextInt(10) + 5);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Sizes must be set before initSnow, which uses them as random bounds.
		mViewWidth = GlobalApplication.screenWidth;
		mViewHeight = GlobalApplication.screenHeight;

		initImage();
		initSnow();

		Thread t = new Thread() {
			@Override
			public void run() {

				Paint paint = new Paint();

				while (mRunning) {
					try {
						// lockCanvas returns null when the surface is not ready. The loop waits
						// one frame and tries again.
						Canvas c = mHolder.lockCanvas();
						if (c == null) {
							sleep(33);
							continue;
						}
						// CLEAR wipes the previous frame so the view stays transparent behind the
						// flakes.
						c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						paint.setXfermode(null);

						for (int x = 0; x < mSnowAry.length; x++) {

							// Checked before moving, so a flake is drawn at most one step below
							// the bottom before it respawns.
							if (mSnowAry[x].y >= mViewHeight) {
								resetSnow(x);
							}
							mSnowAry[x].y += mSnowAry[x].speed;

							if (mRandom.nextBoolean()) {

								int rng = mRandom.nextInt(4);
								// rng is 0 to 3, so the step is +3 down to 0. On half the frames a
								// flake drifts right or stays put, and it never moves left.
								mSnowAry[x].x += (3 - rng);

							}
							c.drawBitmap(mSnowBitmapAry[x % 6], mSnowAry[x].x,
									mSnowAry[x].y, paint);

						}

						mHolder.unlockCanvasAndPost(c);

						sleep(33);

					} catch (Exception e) {
						// interrupt() during sleep lands here. The loop then reads mRunning, which
						// is false, and exits.
						e.printStackTrace();
					}
				}
			}
		};
		mRunning = true;
		mThread = t;
		t.start();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears the flag, interrupts to cut the sleep short and joins, so no frame is drawn on
		// the surface after this returns.
		mRunning = false;
		if (mThread != null) {
			mThread.interrupt();
			try {
				mThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			mThread = null;
		}
	}

}
