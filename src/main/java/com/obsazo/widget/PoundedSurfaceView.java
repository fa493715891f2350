/*
 * Draws a round tap button on a transparent SurfaceView that sits above the window, and counts
 * taps up to a limit. A press inside a square touch area plays a sound, raises the count and
 * starts a worker thread that grows and shrinks a disc around the button, calling draw() at each
 * step and then the OnPoundedClickListener. draw() runs on whichever thread calls it: the touch
 * thread on release and on reset(), the worker thread during animation. Bitmaps, radii and paints
 * come from onAttachedToWindow, the size from onMeasure, and the derived layout is fixed on the
 * first draw().
 */
package com.obsazo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obsazo.android.R;
import com.obsazo.live.helper.LiveSoundsFactory;

import mobi.melviria.common.app.TypefaceHelper;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.widget.CustomViewBitmapRecycleUtil;
import mobi.melviria.common.widget.DrawHelper;

public class PoundedSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    static final String tag = PoundedSurfaceView.class.getName();

    /**
     * Measured size, copied in onMeasure and read by initData and by the text layout.
     */
    private int mViewWidth, mViewHeight;
    private int mViewWidthHelf, mViewHieghtHelf;
    private int mViewImageLeft, mViewImageTop;
    private RectF mTouchAreaRectF;
    /**
     * Corners of mTouchAreaRectF in the order top-left, top-right, bottom-right, bottom-left,
     * passed to DrawHelper.inPolygon for the hit test.
     */
    private PointF[] mTouchAreaPointfs;

    private float mRadius; //基准半径
    private float mRadiusHuan; //同心圆半径
    private float mRadiusHuanMargin; //同心圆半径的边距，表示同心圆半径不基于按钮半径，而是基于边界半径 + 此边距
    private float mRadiusMargin; //基准半径的边距，表示按钮半径不是图片的半径，而是按钮的大小 + 此边距

    private int mColorTextN = Color.parseColor("#c86a11");
    private int mColorTextP = Color.parseColor("#603209");
    private int mColorViewYuanDefault = Color.parseColor("#40ffffff");
    private int mColorViewYuanHuaning = Color.parseColor("#e68f5fdd");

    /**
     * True only while a ring animation runs; drawFanShaped draws the disc only then.
     */
    private boolean mIsDrawHuanState;
    private Bitmap mBitmapRaiseN;
    private Bitmap mBitmapRaiseP;
    private Bitmap mBitmapRaiseD;
    private Bitmap mBitmapRaiseT;
    private Bitmap mBitmapRaiseF;
    private Bitmap mBitmapRaiseTextButtomN;
    private Bitmap mBitmapRaiseTextButtomP;
    private SurfaceHolder mSurfaceHolder;
    private Thread mThread;
    /**
     * Set when the surface is destroyed and cleared when it is created; the ring loop checks it
     * before each step and ends early once it is set.
     */
    private boolean mThreadIsStoping;
    /**
     * Held for a whole ring animation, so taps that arrive during one animation wait and play
     * their animations one after another.
     */
    private final Object mHuanLock = new Object();

    private Paint mPaint, mPaintLeft, mPaintRight;
    private int MFANSHAPED_ANGLE_START = 0;
    private int MFANSHAPED_ANGLE_END = MFANSHAPED_ANGLE_START + 360;
    private int mFanShapedAngle = MFANSHAPED_ANGLE_END;
    /**
     * Current disc radius, reset to mRadius at the start of each animation and changed at every
     * step.
     */
    private float mFanShapedRadius = mRadius;
    private PointF mTouchPointF = new PointF();
    private boolean mIsTouchDowning;

    private CustomViewBitmapRecycleUtil mBitmapRecycleUtil;

    /**
     * Counts every ACTION_DOWN, including presses made while taps are disabled; reset() sets it
     * back to 0.
     */
    private int mUserTouchDownCount;
    /**
     * Thresholds for the button state: below mClickCountRealMax taps are accepted, from there up
     * to mClickCountTaskMax the disabled image still shows the count, and at or above it the limit
     * image replaces the text.
     */
    private Integer mClickCountTaskMax = 90;
    private Integer mClickCountRealMax = 50;
    private Integer mClickCountCurrent = 1;

    private OnPoundedClickListener mOnPoundedClickListener;
    private long mLastClickTimestamp;

    private boolean mIsDataInited;

    private float text_down_move_diff;
    private float live_raise_text_margin_left;

    public interface OnPoundedClickListener {
        void onClick(int clickCountRealMax, int clickCountCurrent);
    }

    public PoundedSurfaceView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PoundedSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PoundedSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The transparent format with z-order on top lets pixels cleared in each frame show the
        // views beneath; the holder callback drives the stop flag.
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setZOrderOnTop(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT); //透明背景
        setFocusable(true);
    }

    @Override
    protected void onAttachedToWindow() {
        // Loads resources before calling super. mRadius is half the disabled image width plus the
        // effect margin and mRadiusHuan adds the ring margin, e.g. width 100 with margins 10 and
        // 20 gives 60 and 80.
        mBitmapRecycleUtil = new CustomViewBitmapRecycleUtil(getResources());
        mBitmapRaiseP = mBitmapRecycleUtil.loadBitmap(R.drawable.live_v2_btn_raise_p);
        mBitmapRaiseN = mBitmapRecycleUtil.loadBitmap(R.drawable.live_v2_btn_raise_n);
        mBitmapRaiseD = mBitmapRecycleUtil.loadBitmap(R.drawable.live_v2_btn_raise_d);
        mBitmapRaiseT = mBitmapRecycleUtil.loadBitmap(R.drawable.live_v2_btn_raise_max_text);
        mBitmapRaiseF = mBitmapRecycleUtil.loadBitmap(R.drawable.live_v2_btn_raise_highlight);
        mBitmapRaiseTextButtomN = mBitmapRecycleUtil.loadBitmap(R.drawable.live_v2_btn_raise_text_buttom_n);
        mBitmapRaiseTextButtomP = mBitmapRecycleUtil.loadBitmap(R.drawable.live_v2_btn_raise_text_buttom_p);

        text_down_move_diff = getResources().getDimension(R.dimen.live_raise_text_down_move_diff);
        live_raise_text_margin_left = getResources().getDimension(R.dimen.live_raise_text_margin_left);

        mRadiusMargin = getResources().getDimension(R.dimen.live_raise_effect_margin);
        mRadiusHuanMargin = getResources().getDimension(R.dimen.live_raise_tongxinyuan_margin);
        mRadius = mRadiusMargin + mBitmapRaiseD.getWidth() / 2f;
        mRadiusHuan = mRadius + mRadiusHuanMargin;//同心圆

        initPaint();

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hands the bitmaps back to the recycle helper; onAttachedToWindow loads them again if the
        // view is attached again.
        mBitmapRecycleUtil.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    float textCenterVerticalBaselineYLeft;
    float textCenterVerticalBaselineYRight;

    private void initData() {
        // Runs only on the first draw(), so it depends on onMeasure having set the size and on the
        // paints built in onAttachedToWindow; later size changes do not reach these cached values.
        if (!mIsDataInited) {
            mIsDataInited = true;
            mViewWidthHelf = mViewWidth / 2;
            mViewHieghtHelf = mViewHeight / 2;
            mViewImageTop = (mViewHeight - mBitmapRaiseN.getHeight()) / 2;
            mViewImageLeft = (mViewWidth - mBitmapRaiseN.getWidth()) / 2;
            // Half-side of the touch square, e.g. 60 - 2 * 20 = 20, which gives a 40-pixel square
            // around the center.
            float r = mRadius - mRadiusHuanMargin * 2;//因为两边都有mRadiusHuanMargin,所以要减去2个
            mTouchAreaRectF = new RectF(mViewWidthHelf - r, mViewHieghtHelf - r,
                    mViewWidthHelf + r, mViewHieghtHelf + r);
            mTouchAreaPointfs = new PointF[4];
            mTouchAreaPointfs[0] = new PointF(mTouchAreaRectF.left, mTouchAreaRectF.top);
            mTouchAreaPointfs[1] = new PointF(mTouchAreaRectF.right, mTouchAreaRectF.top);
            mTouchAreaPointfs[2] = new PointF(mTouchAreaRectF.right, mTouchAreaRectF.bottom);
            mTouchAreaPointfs[3] = new PointF(mTouchAreaRectF.left, mTouchAreaRectF.bottom);

            Paint.FontMetrics fmLeft = mPaintLeft.getFontMetrics();
            // Ascent is negative, so the baseline sits half the ascent height below the center:
            // height 200 and ascent -40 give 120. mViewHeight / 2 is integer division.
            textCenterVerticalBaselineYLeft = mViewHeight / 2 - fmLeft.ascent / 2;

            Paint.FontMetrics fmRight = mPaintRight.getFontMetrics();
            textCenterVerticalBaselineYRight = mViewHeight / 2 - fmRight.ascent / 2;
        }
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaintLeft = new Paint();
        mPaintLeft.setAntiAlias(true);
        mPaintLeft.setStrokeWidth(1);
        // The "x" prefix uses half the text size of the count drawn with mPaintRight.
        mPaintLeft.setTextSize(getContext().getResources().getDimension(R.dimen.live_raise_text_size) / 2);
        mPaintLeft.setTypeface(TypefaceHelper.getTypefaceAvengeanceMightiestAvenger());
        mPaintLeft.setStyle(Paint.Style.FILL);

        mPaintRight = new Paint();
        mPaintRight.setAntiAlias(true);
        mPaintRight.setStrokeWidth(1);
        mPaintRight.setTextSize(getContext().getResources().getDimension(R.dimen.live_raise_text_size));
        mPaintRight.setTypeface(TypefaceHelper.getTypefaceAvengeanceMightiestAvenger());
        mPaintRight.setStyle(Paint.Style.FILL);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Clears the stop flag so a re-created surface can animate again.
        threadStart();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Makes a running ring loop stop before its next step, since the surface it draws on is
        // going away.
        threadStop();
    }

    private void threadStart() {
        if (mThread == null) {
            mThreadIsStoping = false;
        }
    }

    private void threadStop() {
        mThreadIsStoping = true;
    }

    public void draw() {
        Canvas canvas = null;
        try {
            // Locking on the holder keeps draw() calls from the touch thread and the worker thread
            // from overlapping. Any exception is logged, and the canvas is posted only if it was
            // obtained.
            synchronized (mSurfaceHolder) {
                canvas = mSurfaceHolder.lockCanvas();
                initData();//为了保证能获得view的大小，不用onLayout()，改用onMeasure()，但要注意可能会重复执行
                // Must come first because the surface keeps the previous frame; CLEAR resets every
                // pixel to transparent.
                drawClearBackground(canvas);//擦除之前的绘画
                drawFanShaped(canvas);
                drawButtonImage(canvas);
                drawDebugger(canvas);
            }
        } catch (Exception e) {
            Logggz.printStackTrace(e);
        } finally {
            if (canvas != null) {
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void drawDebugger(Canvas canvas) {
    }

    private void drawClearBackground(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    private void drawFanShaped(Canvas canvas) {
        // mPaintLeft has FILL style, so the ring is a filled disc of radius mFanShapedRadius,
        // drawn before and therefore under the button image.
        if (mIsDrawHuanState) {
            mPaintLeft.setColor(mColorViewYuanHuaning);
        } else {
            mPaintLeft.setColor(mColorViewYuanDefault);
        }
        if (mIsDrawHuanState) {
            canvas.drawCircle(mViewWidthHelf, mViewHieghtHelf, mFanShapedRadius, mPaintLeft);
        }
    }

    private void drawButtonImage(Canvas canvas) {
        // mPaintLeft is shared with the text and the disc, so its color is set again before the
        // bitmaps are drawn.
        mPaintLeft.setAlpha(256);
        mPaintLeft.setColor(Color.BLACK);
        // With the defaults 50 and 90: counts 1 to 49 show the active image, 50 to 89 the disabled
        // image with the count, and 90 and up the disabled image plus the limit overlay with no
        // text. When released, the highlight bitmap is drawn last, over the text.
        if (mClickCountCurrent < mClickCountRealMax) {
            if (mIsTouchDowning) {
                canvas.drawBitmap(mBitmapRaiseP, mViewImageLeft, mViewImageTop, mPaintLeft);

                drawButtonText(canvas);
            } else {
                canvas.drawBitmap(mBitmapRaiseN, mViewImageLeft, mViewImageTop, mPaintLeft);

                drawButtonText(canvas);

                canvas.drawBitmap(mBitmapRaiseF, mViewImageLeft, mViewImageTop, mPaintLeft);
            }
        } else if (mClickCountCurrent < mClickCountTaskMax) {
            canvas.drawBitmap(mBitmapRaiseD, mViewImageLeft, mViewImageTop, mPaintLeft);

            drawButtonText(canvas);
        } else {
            //达到上限图
            canvas.drawBitmap(mBitmapRaiseD, mViewImageLeft, mViewImageTop, mPaintLeft);
            canvas.drawBitmap(mBitmapRaiseT, mViewImageLeft, mViewImageTop, mPaintLeft);
        }
    }

    private void drawButtonText(Canvas canvas) {
        if (mIsTouchDowning) {
            mPaintLeft.setColor(mColorTextP);
            mPaintRight.setColor(mColorTextP);
        } else {
            mPaintLeft.setColor(mColorTextN);
            mPaintRight.setColor(mColorTextN);
        }
        String txtLeft = "x";
        // The text is "x" followed by the current count, drawn side by side with two paint sizes.
        String txtRight = mClickCountCurrent + "";
        float txtLeftWidth = mPaintLeft.measureText(txtLeft);
        float txtRightWidth = mPaintRight.measureText(txtRight);
        float txtTotalWidth = txtLeftWidth + txtRightWidth;
        // Both strings are centered as one run and then shifted left by the margin; e.g. width
        // 200, total text width 50 and margin 5 put "x" at 70 and the count at 70 plus the width
        // of "x". While pressed, both move down by text_down_move_diff.
        if (mIsTouchDowning) {
            canvas.drawText(txtLeft, (mViewWidth - txtTotalWidth) / 2 - live_raise_text_margin_left, textCenterVerticalBaselineYLeft + text_down_move_diff, mPaintLeft);
            canvas.drawText(txtRight, (mViewWidth - txtTotalWidth) / 2 + txtLeftWidth - live_raise_text_margin_left, textCenterVerticalBaselineYRight + text_down_move_diff, mPaintRight);
        } else {
            canvas.drawText(txtLeft, (mViewWidth - txtTotalWidth) / 2 - live_raise_text_margin_left, textCenterVerticalBaselineYLeft, mPaintLeft);
            canvas.drawText(txtRight, (mViewWidth - txtTotalWidth) / 2 + txtLeftWidth - live_raise_text_margin_left, textCenterVerticalBaselineYRight, mPaintRight);
        }

        // The bottom overlay bitmap is drawn over the text.
        if (mIsTouchDowning) {
            canvas.drawBitmap(mBitmapRaiseTextButtomP, mViewImageLeft, mViewImageTop, mPaintLeft);
        } else {
            canvas.drawBitmap(mBitmapRaiseTextButtomN, mViewImageLeft, mViewImageTop, mPaintLeft);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Counted before the enable check, so disabled presses are counted too.
                mUserTouchDownCount++;
                if (isTouchEnbabed()) {
                    mIsTouchDowning = true;
                    mTouchPointF.set(event.getX(), event.getY());
                    // Only a press inside the touch square starts a tap; a press elsewhere still
                    // sets the pressed state until release.
                    boolean inPolygon = DrawHelper.inPolygon(mTouchPointF, mTouchAreaPointfs);
                    if (inPolygon) {
                        playFanShaped();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // A release redraws at once to show the unpressed image; a press does not redraw
                // here, since the worker thread draws the frames.
                mIsTouchDowning = false;
                draw();
                break;
        }
        return true;//一定要返回true，否则MotionEvent无效
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Read by initData only on the first draw().
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
    }

    private void playFanShaped() {
        // The sound plays before the enable check below.
        LiveSoundsFactory.play(R.raw.live17_raise);
        if (isTouchEnbabed()) {
            // The timestamp and count change on the touch thread before the worker starts, so the
            // getters see the new count straight away.
            mLastClickTimestamp = System.currentTimeMillis();
            synchronized (mClickCountCurrent) {
                mClickCountCurrent++;
            }

            // One new thread per accepted tap; mHuanLock makes them run one after another.
            new Thread() {
                @Override
                public void run() {
                    synchronized (mHuanLock) {
                        int milliSeconds = 4;
                        int duration = 15;
                        int durationTime2 = 10;
                        mIsDrawHuanState = true;
                        mFanShapedRadius = mRadius;
                        // Equals the ring margin. i grows by 4 each step while it is at most this
                        // value; for example with a margin of 20 the radius grows by 4, then 8,
                        // while i is up to 10, then shrinks by i minus 10 at each later step; grow
                        // steps sleep 15 ms and shrink steps 10 ms.
                        float radiusDiffHalf = (mRadiusHuan - mRadius);
                        int i = 0;
                        // 先扩大到一半，再收缩回来
                        while (!mThreadIsStoping && i <= radiusDiffHalf) {
                            i += milliSeconds;
                            if (i <= radiusDiffHalf / 2) {
                                mFanShapedRadius += i;
                                draw();
                                try {
                                    Thread.sleep(duration);
                                } catch (InterruptedException e) {
                                    Logggz.printStackTrace(e);
                                }
                            } else {
                                mFanShapedRadius -= i - radiusDiffHalf / 2;
                                draw();
                                try {
                                    Thread.sleep(durationTime2);
                                } catch (InterruptedException e) {
                                    Logggz.printStackTrace(e);
                                }
                            }
                        }
                        // One more frame hides the disc; the listener then runs on this worker
                        // thread and receives the count as it is now, which may include taps made
                        // during the animation.
                        mIsDrawHuanState = false;
                        draw();
                        if (mOnPoundedClickListener != null) {
                            mOnPoundedClickListener.onClick(mClickCountRealMax, mClickCountCurrent);
                        }
                    }
                }
            }.start();
        }
    }

    public void setOnPoundedClickListener(OnPoundedClickListener l) {
        this.mOnPoundedClickListener = l;
    }

    public void reset(int clickCountTaskMax, int clickCountSendMax) {
        synchronized (this) {
            mClickCountTaskMax = clickCountTaskMax;
            mClickCountRealMax = clickCountSendMax;
            // The count restarts at 1, not 0.
            mClickCountCurrent = 1;
            mUserTouchDownCount = 0;
        }
        // Redraws outside the lock to show the new state.
        draw();
    }

    public int getClickCountCurrent() {
        return mClickCountCurrent;
    }

    public int getClickCountRealMax() {
        return mClickCountRealMax;
    }

    private boolean isTouchEnbabed() {
        // Because the count starts at 1, a real max of 50 allows 49 accepted taps.
        return mClickCountCurrent < mClickCountRealMax;
    }

    public long getLastClickTimestamp() {
        return mLastClickTimestamp;
    }

    public long getSentPolicyLastTime() {
        return 5000L;
    }

    public int getClickCountTaskMax() {
        return mClickCountTaskMax;
    }

    public int getClickCountSendSteep() {
        // e.g. ceil((90 - 1) / 5.0) = ceil(17.8) = 18; a task max of 1 gives 0.
        return (int) Math.ceil((mClickCountTaskMax - 1) / 5.0);
    }

    public int getUserTouchDownCount() {
        return mUserTouchDownCount;
    }
}
