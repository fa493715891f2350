/*
 * Animates a clock needle spinning over a dial image. The bitmaps come from layout attributes with
 * drawable defaults, and the offsets come from dimension resources. threadStart runs a loop that
 * requests a redraw about every 100 ms until threadClose. Each onDraw advances the needle angle by
 * a step set by the speed level and draws the needle through a rotate-and-translate matrix.
 */
package mobi.melviria.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obsazo.android.R;

import mobi.melviria.common.util.Logggz;

public class ClockView extends TextView {
	/** 时钟的底盘Top */
	private int clock_dialbg_top;
	/** 时钟的底盘left */
	private int clock_dialbg_left;
	/** 指针在底盘的中点的距离:指针的长度 */
	private int clock_needle_radius;
	/** 底表盘 */
	private Bitmap mClockDialbg;
	/** 指针 */
	private Bitmap mClockNeedle;
	private Paint mPaint = new Paint();
	private Thread mThread;
	/** true 启动 false 结束 */
	private volatile boolean mThreadIsRunning;
	private int mIndex;
	private Matrix mMatrix;
	/**
	 * The speed constants are only switch keys. getAngle maps H to 30, M to 20 and L to 10 degrees
	 * per draw, while STOP and any other value leave the angle unchanged.
	 */
	public static final int SPEED_LEVAL_STOP = 0;
	public static final int SPEED_LEVAL_H = 2;
	public static final int SPEED_LEVAL_M = 4;
	public static final int SPEED_LEVAL_L = 8;
	private int mSpeedLeval = SPEED_LEVAL_L;

	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		clock_dialbg_top = context.getResources().getDimensionPixelSize(
				R.dimen.xyhl_clock_dialbg_top);
		clock_dialbg_left = context.getResources().getDimensionPixelSize(
				R.dimen.xyhl_clock_dialbg_left);
		clock_needle_radius = context.getResources().getDimensionPixelSize(
				R.dimen.xyhl_clock_needle_radius);
		// Attributes are read with no namespace, so attrs must be non-null. A missing attribute
		// falls back to the default drawable.
		int clockDialbgResId = attrs.getAttributeResourceValue(null, "dialbg",
				R.drawable.live_ic_clock_bg);
		int clockNeedleResId = attrs.getAttributeResourceValue(null, "needle",
				R.drawable.live_ic_clock_pointer);
		mClockDialbg = BitmapFactory.decodeResource(context.getResources(),
				clockDialbgResId);
		mClockNeedle = BitmapFactory.decodeResource(context.getResources(),
				clockNeedleResId);

		mMatrix = new Matrix();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor("#d5d4cc"));
	}

	public void setSpeedLeval(int speedLeval) {
		mSpeedLeval = speedLeval;
	}

	public void threadStart() {
		// A second call while a thread exists does nothing. threadClose clears the flag, and the
		// loop ends after its current sleep.
		if (mThread == null) {
			mThread = new Thread(mRunnable);
			mThreadIsRunning = true;
			this.mThread.start();
		}
	}

	public void threadClose() {
		mThreadIsRunning = false;
		mThread = null;
	}

	/** 线程 定时刷新视图 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			while (mThreadIsRunning) {
				mIndex = mIndex % Integer.MAX_VALUE;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Logggz.printStackTrace(e);
				}
				new Thread() {
					public void run() {
						ClockView.this.postInvalidate();
					};
				}.start();
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawClock(canvas);
	}

	/** 指针角度 */
	private float mAngle = 0;

	/** 画时钟 */
	private void drawClock(Canvas canvas) {
		// 画底点
		canvas.drawCircle(clock_dialbg_left, clock_dialbg_top, 7, mPaint);
		// 画表盘
		if (mClockDialbg != null) {
			// The dial is drawn at the view origin after the small circle, so it paints over the
			// circle where they overlap.
			canvas.drawBitmap(mClockDialbg, 0, 0, mPaint);
		}
		// 画指针
		if (mClockNeedle != null) {
			mMatrix = getMyMatrix(mMatrix, getAngle());
			canvas.drawBitmap(mClockNeedle, mMatrix, null);
		}
	}

	/** 根据速度是设置角度 */
	private float getAngle() {
		// The wrap runs before the step, so the angle can exceed 360 by one step: at speed H it
		// returns 360, then 390, then 60.
		if (mAngle > 360) {
			mAngle -= 360;
		}
		switch (mSpeedLeval) {
		case SPEED_LEVAL_STOP:
			mAngle += 0;
			break;
		case SPEED_LEVAL_H:
			mAngle += 30;
			break;
		case SPEED_LEVAL_M:
			mAngle += 20;
			break;
		case SPEED_LEVAL_L:
			mAngle += 10;
			break;
		}
		return mAngle;
	}

	private Matrix getMyMatrix(Matrix matrix, float angle) {
		matrix.reset();
		// PI / (180 / angle) is the angle in radians. At 0 the float division gives infinity, so
		// the result is still 0. cos and sin form a rotation
		// matrix.
		float cos = (float) Math.cos(Math.PI / (180 / angle));
		float sin = (float) Math.sin(Math.PI / (180 / angle));
		// The translation places the needle origin on a circle of needle radius around the dial
		// point, at angle minus 135 degrees. At angle 0 it sits up and left by about 0.707 of the
		// radius on each axis.
		float px = clock_dialbg_left + clock_needle_radius
				* (float) Math.cos(Math.PI / (180 / (angle - 135)));
		float py = clock_dialbg_top + clock_needle_radius
				* (float) Math.sin(Math.PI / (180 / (angle - 135)));
		float[] values = { cos, -sin, px, sin, cos, py, 0, 0, 1 };
		matrix.setValues(values);
		return matrix;
	}
}
