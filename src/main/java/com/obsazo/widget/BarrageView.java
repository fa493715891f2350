/*
 * Draws chat bubbles that move across a transparent SurfaceView layered above the window.
 * updateComments turns qualifying chat messages into BarrageItem objects, and playCommentAnim
 * starts one background thread running mRunnable. That thread repeatedly clears the surface, feeds
 * queued items into the running list, draws each one through drawBarrageItem and advances it with
 * move until move reports it is done. Each item rises from near the bottom of the view to its
 * middle, then slides sideways off the side it was given. Items take their start height from the
 * last onMeasure, and both lists are shared between the caller's thread and the render thread
 * under the mBarrageListRunning lock.
 */
package com.obsazo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obsazo.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobi.melviria.common.util.Logggz;

import cylalin.XyhPbComm;

public class BarrageView extends SurfaceView implements SurfaceHolder.Callback {

    private Paint mPaint;

    private SurfaceHolder mSurfaceHolder;
    private Thread mThread;
    /**
     * When false, the render loop still moves and retires items but skips drawing them, so bubbles
     * keep their timing while hidden.
     */
    private boolean mShowVisibility = true;

    private int mTextBgColor;

    // 文本内容到背景色的左右边距
    float mTextMarginX;
    // 文本内容到背景色的上下边距
    float mTextMarginY;
    // 圆角矩形的半径
    float mTextBgRaidus;
    // 文本背景框所占用View的边距
    float mTextBgMarginX;

    /**
     * Distances per move step: mMoveSpeedV during the rise and mMoveSpeedH during the sideways
     * slide, each multiplied by the item's mMovingPixels.
     */
    private float mMoveSpeedV;
    private float mMoveSpeedH;
    /**
     * Rise range set in onMeasure: items start near mBegY (the view height) and turn sideways once
     * their bottom edge passes above mEndY (half the height).
     */
    private float mBegY;
    private float mEndY;

    /**
     * 文本内容高度
     */
    private float mTextHeight;
    /**
     * 初始可整体绘制边距
     */
    float mStartMargin;

    private int mViewW;
    private int mViewH;

    /**
     * 控制线程开始退出
     */
    private volatile boolean mThreadIsClose = false;

    /**
     * 弹幕对象集合
     */
    private List<BarrageItem> mBarrageListRunning = new ArrayList<BarrageItem>();
    /**
     * Messages waiting to enter the running list; the render loop moves one over every sixth
     * frame, and this list is also guarded by the mBarrageListRunning lock.
     */
    private List<BarrageItem> mBarrageListPrepare = new ArrayList<BarrageItem>();

    /**
     * Font metrics of mPaint at its configured size, read once in init and reused by every item to
     * place its baseline.
     */
    private Paint.FontMetrics mFontMetrics;
    /**
     * Bubble backgrounds for items on the left and right sides, stretched to each item's rounded
     * rectangle.
     */
    private NinePatch mNinePatchLeft;
    private NinePatch mNinePatchRigh;

    /**
     * Shared source of each item's side and colour choice.
     */
    private static Random sRandom = new Random();

    /**
     * True while no render thread is active; playCommentAnim only starts a thread when it is true,
     * and the thread sets it back to true when it exits.
     */
    private Boolean mThreadIsStoping = true;

    public BarrageView(Context context) {
        super(context);
        init(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Drawn above the window with a translucent pixel format, so areas cleared to transparent
        // show the views beneath.
        setZOrderOnTop(true);

        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

        Resources res = context.getResources();

        mTextBgColor = res.getColor(R.color.barrage_text_bgcolor);

        mTextMarginX = res.getDimension(R.dimen.barrage_text_marginx);
        mTextMarginY = res.getDimension(R.dimen.barrage_text_marginy);

        mTextBgRaidus = res.getDimension(R.dimen.barrage_text_bg_radius);

        mTextBgMarginX = res.getDimension(R.dimen.barrage_text_bg_marginx);

        // 向上移动速度
        mMoveSpeedV = res.getDimension(R.dimen.barrage_text_move_speed_up);
        // 左右移动速度
        mMoveSpeedH = res.getDimension(R.dimen.barrage_text_move_speed_horizontal);
        mStartMargin = res.getDimension(R.dimen.barrage_text_end_margin);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 防锯齿
        mPaint.setTextSize(res.getDimension(R.dimen.barrage_text_size));
        mFontMetrics = mPaint.getFontMetrics();
        // Text height is the full font box (bottom minus top); every bubble's height is built from
        // it.
        mTextHeight = mFontMetrics.bottom - mFontMetrics.top;

        Bitmap bitmapLeft = loadBitmap(R.drawable.bg_pop_left);
        Bitmap bitmapRigh = loadBitmap(R.drawable.bg_pop_right);
        // Each nine-patch uses the stretch chunk stored in its decoded bitmap, so the bubble art
        // scales to any text width.
        mNinePatchLeft = new NinePatch(bitmapLeft, bitmapLeft.getNinePatchChunk(), null);
        mNinePatchRigh = new NinePatch(bitmapRigh, bitmapRigh.getNinePatchChunk(), null);
    }

    private Bitmap loadBitmap(int resid) {
        return BitmapFactory.decodeResource(getResources(), resid);
    }

    /**
     * The three surface callbacks only log; the render thread learns whether a surface exists from
     * lockCanvas returning null.
     */
    @Override
    public void surfaceChanged(SurfaceHolder mSurfaceHolder, int format, int width, int height) {
        Logggz.e("FlowerShowerView", "surfaceChanged!!!");
    }

    @Override
    public void surfaceCreated(SurfaceHolder mSurfaceHolder) {
        Logggz.e("FlowerShowerView", "surfaceCreated!!!");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder mSurfaceHolder) {
        Logggz.e("FlowerShowerView", "surfaceDestroyed!!!");
    }

    /**
     * Starts the render thread only when the previous one has marked itself stopped, so repeated
     * calls while it runs add no second loop.
     */
    public void playCommentAnim() {

        synchronized (mThreadIsStoping) {

            if (mThreadIsStoping) {
                mThreadIsStoping = false;
                mThread = new Thread(mRunnable);
                mThread.start();
            }
        }
    }

    /**
     * Keeps only messages whose show type is all or bullet screen, each as nick:content. When
     * nothing is on screen the new items go to the prepare queue and are fed in one every sixth
     * frame; otherwise they join the running list at once and start rising together from the same
     * height on the next frame.
     */
    public void updateComments(List<XyhPbComm.ChatMessage> lstChatMessage) {
        synchronized (mBarrageListRunning) {
        if (mBarrageListRunning.isEmpty()) {
            for (int i = 0; i < lstChatMessage.size(); i++) {
                XyhPbComm.ChatMessage item = lstChatMessage.get(i);
                if (item.getShowType() == XyhPbComm.pb_chat_messge_show_type.PB_CHAT_SHOW_TYPE_ALL
                        || item.getShowType() == XyhPbComm.pb_chat_messge_show_type.PB_CHAT_SHOW_TYPE_BULLET_SCREEN) {
                    mBarrageListPrepare.add(new BarrageItem(item.getNick() + ":" + item.getContent()));
                }
            }
        } else {
            for (int i = 0; i < lstChatMessage.size(); i++) {
                XyhPbComm.ChatMessage item = lstChatMessage.get(i);
                if (item.getShowType() == XyhPbComm.pb_chat_messge_show_type.PB_CHAT_SHOW_TYPE_ALL
                        || item.getShowType() == XyhPbComm.pb_chat_messge_show_type.PB_CHAT_SHOW_TYPE_BULLET_SCREEN) {
                    mBarrageListRunning.add(new BarrageItem(item.getNick() + ":" + item.getContent()));
                }
            }
        }
        }
    }

    public void setShow(boolean isShow) {
        mShowVisibility = isShow;
    }

    /**
     * Asks the render loop to end; it exits after finishing its current frame.
     */
    public void stop() {
        mThreadIsClose = true;
    }

    /**
     * Render loop: it first clears and posts one empty frame, then each frame of about 100 ms
     * clears the canvas, draws and moves the items, and posts. A null canvas means there is no
     * surface, so the thread marks itself stopped and returns.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Canvas canvas = null;
            synchronized (mSurfaceHolder) {
                canvas = mSurfaceHolder.lockCanvas();
                // With no surface yet, the thread gives up and clears mThread so that the next
                // playCommentAnim can start a fresh one.
                if (canvas == null) {
                    mThreadIsStoping = true;
                    mThread = null;
                    return;
                } else {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                    canvas = null;

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        Logggz.printStackTrace(e);
                    }
                }
            }

            // Frame counter that paces promotion from the prepare queue: iTimes % 6 is 0 at frames
            // 0, 6, 12 and so on, so about one queued message appears every 600 ms plus drawing
            // time.
            long iTimes = 0;
            Logggz.e("run()", "run()run()run()run()run()run()");
            try {
                while (!mThreadIsClose) {
                    BarrageItem itemTemp = null;
                    synchronized (mSurfaceHolder) {
                        canvas = mSurfaceHolder.lockCanvas();
                        if (canvas == null) {
                            mThreadIsStoping = true;
                            return;
                        } else {
                            // 清空画板,清完之后背景是透明的
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            synchronized (mBarrageListRunning) {
                            // Only the head of the queue is taken, so in a batch of ten the last
                            // message waits for nine earlier promotions.
                            if (mBarrageListPrepare.size() > 0 && iTimes % 6 == 0) {
                                mBarrageListRunning.add(mBarrageListPrepare.get(0));
                                mBarrageListPrepare.remove(0);
                            }
                            for (int i = 0; i < mBarrageListRunning.size(); i++) {
                                itemTemp = mBarrageListRunning.get(i);
                                if (mShowVisibility) {
                                    drawBarrageItem(canvas, mPaint, itemTemp);
                                }
                                // Items are moved even when hidden; a false return removes the
                                // item, and i-- keeps the index on the element that shifted into
                                // its slot.
                                if (!itemTemp.move()) {
                                    mBarrageListRunning.remove(i);
                                    i--;
                                }
                            }
                            }
                            // The sleep runs while the canvas is still locked, so each frame is
                            // held for 100 ms before it is posted below.
                            Thread.sleep(100);
                        }
                    }
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                    canvas = null;
                    iTimes++;
                }
            } catch (Exception e) {
                Logggz.printStackTrace(e);
                if (canvas != null) {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

            // Reached after stop() or an exception, so that a later playCommentAnim can start a
            // new thread.
            mThreadIsStoping = true;
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logggz.e("onMeasure", "getMeasuredHeight():" + getMeasuredHeight() + ", getMeasuredWidth:" + getMeasuredWidth());
        mViewW = this.getMeasuredWidth();
        mViewH = this.getMeasuredHeight();
        // mEndY uses integer division: a height of 801 gives a turn point of 400.
        mBegY = mViewH;
        mEndY = mViewH * 1 / 2;
    }

    /**
     * One bubble: its text, side, colour and offsets, plus the background rectangle and baseline
     * that are recomputed after each move.
     */
    public class BarrageItem {
        private boolean mIsUp = true;
        /**
         * 移动像素
         */
        public float mMovingPixels = 1;

        private int mTextColorGreen = Color.parseColor("#15ab0d");
        private int mTextColorPurple = Color.parseColor("#d601bf");
        private int mTextColorBlue = Color.parseColor("#7a2bf1");
        private int[] mTextColors = new int[] {
                mTextColorGreen, mTextColorPurple, mTextColorBlue
        };

        /**
         * 文本panel的偏移坐标
         */
        public float mOffsetX;
        /**
         * mOffsetX is the horizontal shift from the bubble's resting edge and starts at 0;
         * mOffsetY is the bubble's bottom edge in view coordinates.
         */
        public float mOffsetY;
        /**
         * 文字绘制的起点坐标
         */
        private float mTextLeft;
        private float mTextCenterVerticalBaselineY;

        /**
         * 运动次数
         */
        private int mTimes;
        /**
         * 文本内容
         */
        public String mText;
        /**
         * 文本宽度
         */
        private float mTextWidth;
        /**
         * 文字颜色
         */
        public int mTextInnerColor;
        public int mTextOuterColor = Color.parseColor("#ffffff");

        public boolean mAlignRight = false;

        /**
         * 文本圆角矩形的坐标
         */
        private RectF mTextBgRoundRect;

        /**
         * Side and colour are random (nextInt(3) picks one of the three colours), the start height
         * is mStartMargin above the measured bottom, and the text width is measured once with
         * mPaint.
         */
        public BarrageItem(String text) {
            mAlignRight = sRandom.nextBoolean();
            mOffsetX = 0;
            mTextInnerColor = mTextColors[sRandom.nextInt(3)];
            mOffsetY = mBegY - mStartMargin;
            mText = text;
            mTextWidth = mPaint.measureText(mText);
            mTextBgRoundRect = new RectF();

            reCountData();
        }

        /**
         * Bubble width plus its outer margins on both sides; move compares this against 200 to
         * decide when an item has slid far enough.
         */
        private float getTextShowWidth() {
            return mTextWidth + 2 * mTextMarginX + 2 * mTextBgMarginX;
        }

        /**
         * Rebuilds the rectangle from the offsets. On the right side its right edge sits at mViewW
         * + mOffsetX - mTextBgMarginX, and on the left its left edge sits at mOffsetX +
         * mTextBgMarginX. In both cases the text starts mTextMarginX inside the rectangle, and the
         * bottom equals mOffsetY.
         */
        private void reCountData() {
            if (mAlignRight) {
                mTextLeft = mOffsetX + mViewW - (mTextWidth + mTextMarginX + mTextBgMarginX);
                mTextBgRoundRect.left = mOffsetX + mViewW - (mTextWidth + 2 * mTextMarginX + mTextBgMarginX);// 坐上角x
                mTextBgRoundRect.right = mTextBgRoundRect.left + (mTextWidth + 2 * mTextMarginX);// 右下角x
                mTextBgRoundRect.top = mOffsetY - mTextHeight - mTextMarginY;// 左上角y
                mTextBgRoundRect.bottom = mTextBgRoundRect.top + mTextHeight + mTextMarginY;// 右下角y
            } else {
                mTextLeft = mOffsetX + mTextBgMarginX + mTextMarginX;
                mTextBgRoundRect.left = mOffsetX + mTextBgMarginX;// 坐上角x
                mTextBgRoundRect.right = mTextBgRoundRect.left + (mTextWidth + 2 * mTextMarginX);// 右下角x
                mTextBgRoundRect.top = mOffsetY - mTextHeight - mTextMarginY;// 左上角y
                mTextBgRoundRect.bottom = mTextBgRoundRect.top + mTextHeight + mTextMarginY;// 右下角y
            }
            // Centres the text vertically: with a 40 px rectangle, descent 5, ascent -20 and
            // leading 0, the baseline is mOffsetY - 20 - 5 + 12.5 = mOffsetY - 12.5.
            mTextCenterVerticalBaselineY = mOffsetY - ((mTextBgRoundRect.bottom - mTextBgRoundRect.top) / 2)
                    - mFontMetrics.descent + (mFontMetrics.descent - mFontMetrics.ascent) / 2 + mFontMetrics.leading;
        }

        /**
         * 移动
         * 
         * @return true：继续移动 ，false:移动结束
         */
        public boolean move() {
            mTimes++;
            if (mIsUp) {
                // Y轴向上移动
                mOffsetY = mOffsetY - mMovingPixels * mMoveSpeedV;
                // The step that crosses mEndY still moves the item up; sideways motion begins on
                // the next call.
                if (mOffsetY < mEndY) {
                    mIsUp = false;
                }
            } else {
                // Right-side items move right and left-side items move left, each with its own end
                // test. With a width of 300 and a speed of 10, a left item ends when mOffsetX
                // reaches -110 (300 - 110 = 190 < 200), and a right item ends when mOffsetX
                // reaches 110 (300 - 110 < 200).
                if (mAlignRight) {
                    mOffsetX = mOffsetX + mMovingPixels * mMoveSpeedH;
                    if (getTextShowWidth() - mOffsetX < 200) {
                        return false;
                    }
                } else {
                    mOffsetX = mOffsetX - mMovingPixels * mMoveSpeedH;
                    if (mOffsetX + getTextShowWidth() < 200) {
                        return false;
                    }
                }
            }
            reCountData();
            return true;
        }

        @Override
        public String toString() {
            return new StringBuilder().append("mAlignRight:").append(mAlignRight).append(",mTextInnerColor:")
                    .append(mTextInnerColor).append(",mOffsetY:").append(mOffsetY).toString();
        }
    }

    /**
     * 绘制到view到画布里
     * 
     * @param canvas
     *            h画布
     * @param paint
     *            画笔
     * @param barrage
     *            弹幕对象
     */
    private void drawBarrageItem(Canvas canvas, Paint paint, BarrageItem barrage) {
        // 背景
        if (barrage.mAlignRight) {
            // The nine-patch is stretched to the item's current rectangle, whose bottom is
            // mOffsetY.
            mNinePatchRigh.draw(canvas, barrage.mTextBgRoundRect);
        } else {
            mNinePatchLeft.draw(canvas, barrage.mTextBgRoundRect);
        }

        // Style and colour are set on the shared mPaint for every call, so each item draws in its
        // own colour.
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);

        // 文字
        paint.setColor(barrage.mTextInnerColor);
        canvas.drawText(barrage.mText, barrage.mTextLeft, barrage.mTextCenterVerticalBaselineY, paint);
    }

    /**
     * Both getters return the live lists that the render thread changes under the
     * mBarrageListRunning lock, not copies.
     */
    public List<BarrageItem> getBarrageListRunning() {
        return mBarrageListRunning;
    }

    public List<BarrageItem> getBarrageListPrepare() {
        return mBarrageListPrepare;
    }
}
