/*
 * Draws a letter-picking keyboard: a strip of answer slots across the top and, below it, a
 * staggered grid of sixteen candidate keys that the user taps to fill the slots. Touch events
 * highlight the key under the finger. On release, a key's letter moves into the first free slot,
 * or comes back out if that key was already picked, and tapping a filled slot also empties it.
 * Layout is worked out lazily on the first draw from the measured size and from the icons and
 * dimensions loaded in onAttachedToWindow, which also creates the shared Paint that every draw
 * call uses. Callers start a round with initOrReset, receive letters and the finished answer
 * through OnKeyListener, and switch to a colored verdict display with showResult.
 */
package com.obsazo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsazo.GlobalApplication;
import com.obsazo.android.R;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.util.StringFormat;
import mobi.melviria.common.util.StringUtil;
import mobi.melviria.common.widget.CustomViewBitmapRecycleUtil;
import mobi.melviria.common.widget.DrawHelper;

public class XyhKeyboardView extends View {
    
    /**
     * Row count of the candidate grid; every grid loop takes its per-row key count from
     * RAID_COLUMNS up to this many rows.
     */
    private static final int RAID_ROWS = 3;
    /**
     * Keys per row, sixteen in total, with flat indexes 0 to 15 in row-major order. The six-key
     * middle row sets the second array dimension, and mCandidate needs at least sixteen characters
     * or charAt throws during drawing.
     */
    private final int[] RAID_COLUMNS = {5, 6,5};
    private int mColorNormal = Color.parseColor("#5a6076");
    private int mColorNocheck = Color.parseColor("#8a94b1");
    private int mColorChecked = Color.parseColor("#fafafa");
    private int mColorContentBackgroud = Color.parseColor("#d7dae5");
    private int mColorSubject = Color.parseColor("#79fdff");
    private int mColorSubjectBgSuccess = Color.parseColor("#33ca4b");
    private int mColorSubjectBgFailure = Color.parseColor("#d6483f");
    private int mColorSubjectTextFailure = Color.parseColor("#ffe2e0");
    private int mColorSubjectTextSuccess = Color.parseColor("#e7f7ea");
    private int mColorSubjectTextTimeout = Color.parseColor("#d7dae5");
    private int mColorSubjectBgTimeout = Color.parseColor("#1a1b23");
    private OnKeyListener mOnKeyListener;
    /**
     * Whether taps are accepted; cleared by stopDoings and again once every slot is filled, set
     * from initOrReset.
     */
    private boolean mIsDoings = true;
    private Paint mPaint;
    /**
     * Canvas of the draw pass in progress, kept so mDrawRunnable can paint keys; it only means
     * something while onDraw runs.
     */
    private Canvas mCanvas;
    
    private XyhKeyRunnable mShowResultRunnable = new XyhKeyRunnable() {
        @Override
        public boolean run(XyhKeyItem xyhkey, int index) {
            // A key counts as right when its letter occurs anywhere in the revealed answer,
            // whatever the position or count, so with answer "ABA" both the A key and the B key
            // are right.
            if (mXyhKeyboardData.mTaskAnswer.indexOf(xyhkey.text) > -1) {
                xyhkey.isRight = true;
            }
            else {
                xyhkey.isRight = false;
            }
            return false;
        }
    };
    
    private XyhKeyboardData mXyhKeyboardData = new XyhKeyboardData();
    
    /**
     * Re-reads each key's letter from mCandidate on every draw, so a new candidate string from
     * initOrReset shows without rebuilding the key objects.
     */
    private XyhKeyRunnable mDrawRunnable = new XyhKeyRunnable() {
        @Override
        public boolean run(XyhKeyItem xyhkey, int index) {
            xyhkey.text = mXyhKeyboardData.mCandidate.charAt(index) + "";
            drawXyhKey(mCanvas, xyhkey);
            return false;
        }
    };
    
    /**
     * Last touch position, written by onTouchEvent before any touch runnable runs; the runnables
     * read it from here.
     */
    private PointF mTouchPoint = new PointF();
    private XyhKeyRunnable mTouchUpSubjectRunnable = new XyhKeyRunnable() {
        @Override
        public boolean run(XyhKeyItem xyhkey, int index) {
            // Tapping a filled slot empties it and releases its source key so that key can be
            // picked again; the slot text becomes "" rather than null, which getUserAnswer treats
            // the same way.
            if (DrawHelper.inPolygon(mTouchPoint, xyhkey.points)) {
                xyhkey.text = "";
                if (xyhkey.srckey != null) {
                    xyhkey.srckey.isChecked = false;
                    xyhkey.srckey = null;
                }
            }
            return false;
        }
    };
    
    private XyhKeyRunnable mTouchPointDownRunnable = new XyhKeyRunnable() {
        @Override
        public boolean run(XyhKeyItem xyhkey, int index) {
            // Runs over every key, so sliding off a key clears its highlight while the key now
            // under the finger gains it.
            if (DrawHelper.inPolygon(mTouchPoint, xyhkey.points)) {
                xyhkey.isPressed = true;
            }
            else {
                xyhkey.isPressed = false;
            }
            return false;
        }
    };
    
    private XyhKeyRunnable mTouchPointUpRunnable = new XyhKeyRunnable() {
        @Override
        public boolean run(XyhKeyItem xyhkey, int index) {
            // Stamped on every key on each release so the un-pick branch below can match a slot's
            // source by flat index.
            xyhkey.keyIndex = index;
            xyhkey.isPressed = false;
            if (DrawHelper.inPolygon(mTouchPoint, xyhkey.points)) {
                // An unpicked key fills the first slot with no source, scanning left to right;
                // slots [A, free, C] plus a tap on B give [A, B, C]. If no slot is free nothing
                // changes and onKey is not sent.
                if (xyhkey.isChecked == false) {
                    for (int i = 0; i < mXyhKeyboardData.mXyhKeySubjectArray.size(); i++) {
                        XyhKeyItem subjectkey = mXyhKeyboardData.mXyhKeySubjectArray.get(i);
                        if (subjectkey.srckey == null) {
                            subjectkey.text = xyhkey.text;
                            subjectkey.srckey = xyhkey;
                            xyhkey.isChecked = true;
                            
                            if(mOnKeyListener != null){
                                mOnKeyListener.onKey(xyhkey.text);
                            }
                            return false;
                        }
                    }
                }
                else {
                    // Taking a picked key back empties the slot holding it and leaves a gap, which
                    // the next pick fills first.
                    xyhkey.isChecked = false;
                    for (int i = 0; i < mXyhKeyboardData.mXyhKeySubjectArray.size(); i++) {
                        XyhKeyItem subjectkey = mXyhKeyboardData.mXyhKeySubjectArray.get(i);
                        if (subjectkey.srckey != null && subjectkey.srckey.keyIndex == index) {
                            subjectkey.text = "";
                            subjectkey.srckey = null;
                            return false;
                        }
                    }
                }
            }
            return false;
        }
    };
    
    private XyhKeyRunnable mClearKeyboardRunnable = new XyhKeyRunnable() {
        @Override
        public boolean run(XyhKeyItem xyhkey, int index) {
            // Drops pick and verdict marks for a new round; letters are left as they are because
            // mDrawRunnable rewrites them on each draw.
            xyhkey.isChecked = false;
            xyhkey.isRight = false;
            return false;
        }
    };
    
    /**
     * Joins slot texts in slot order, skipping null (never filled) and "" (emptied) slots, so gaps
     * collapse: slots [A, "", C] give "AC" with length 2. The completion check in onTouchEvent
     * therefore counts filled slots, not positions.
     */
    public String getUserAnswer() {
        String result = "";
        for (int i = 0; i < mXyhKeyboardData.mXyhKeySubjectArray.size(); i++) {
            if (mXyhKeyboardData.mXyhKeySubjectArray.get(i).text != null) {
                result += mXyhKeyboardData.mXyhKeySubjectArray.get(i).text;
            }
        }
        return result;
    }
    
    public void stopDoings() {
        mIsDoings = false;
        invalidate();
    }
    
    private boolean mIsReuslt = false;
    private boolean mIsSuccess = false;
    
    /**
     * Stores the correct answer, recomputes isRight on every key and enters verdict mode, where
     * onTouchEvent ignores input until initOrReset. isSuccess only picks the strip colors and is
     * not compared with the answer here.
     */
    public void showResult(String result,boolean isSuccess) {
        mIsReuslt = true;
        mXyhKeyboardData.mTaskAnswer = result;
        mIsSuccess = isSuccess;
        mXyhKeyboardData.loopRunContentKey(mShowResultRunnable);
        invalidate();
    }
    
    /**
     * Slots are rebuilt on the next draw for the new answerLen. Key flags are cleared only once
     * initData has created the keys, because before the first draw the key array still holds
     * nulls.
     */
    public void initOrReset(String subject,int answerLen,String candidate,boolean isEnable) {
        mXyhKeyboardData.mSubject = subject;
        mXyhKeyboardData.mAnswerLen = answerLen;
        mXyhKeyboardData.mCandidate = candidate;
        mIsDoings = isEnable;
        mIsReuslt = false;//初始或者重置，都不是结果状态
        mXyhKeyboardData.mSubjectKeysIsInit = false;
        if (mXyhKeyboardData.mIsInit) {
            mXyhKeyboardData.loopRunContentKey(mClearKeyboardRunnable);
        }
        invalidate();
    }

    public XyhKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    
    public XyhKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }
    
    public XyhKeyboardView(Context context) {
        super(context);
        init(context, null, 0);
    }
    
    private int mViewW;
    private int mViewH;
    
    /**
     * Empty; setup happens in onAttachedToWindow and on the first onDraw.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size used by initData and initSubjectKeys. The key grid is laid out only once, so later
        // size changes do not move the keys.
        mViewW = getMeasuredWidth();
        mViewH = getMeasuredHeight();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Lays out keys and slots on demand, then paints the content background, the top strip and
        // every key in that order. It depends on onAttachedToWindow having created mPaint and the
        // icons.
        super.onDraw(canvas);
        mCanvas = canvas;
        mPaint.setColor(Color.TRANSPARENT);
        mXyhKeyboardData.initData();
        mXyhKeyboardData.initSubjectKeys();
        mPaint.setColor(mColorContentBackgroud);
        canvas.drawRect(mXyhKeyboardData.rectContentArea, mPaint);
        drawSubject(canvas);
        mXyhKeyboardData.loopRunContentKey(mDrawRunnable);
    }
    
    private void drawTextCenter(Canvas canvas, String text, int parentW, int parentH) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float textWidth = mPaint.measureText(text);
        // Baseline = parentH/2 − descent + (descent − ascent)/2 + leading. With ascent −30,
        // descent 10, leading 0 and parentH 100 this gives 50 − 10 + 20 = 60, so the glyph box
        // from 30 to 70 is centered on 50.
        float textCenterVerticalBaselineY = parentH / 2 - fm.descent + (fm.descent - fm.ascent) / 2 + fm.leading;
        canvas.drawText(text, (parentW - textWidth) / 2, textCenterVerticalBaselineY, mPaint);
    }
    
    private void drawSubject(Canvas canvas) {
        // In verdict mode the strip shows the formatted correct answer on a background chosen by
        // outcome; an empty user answer counts as a timeout whatever isSuccess says.
        if (mIsReuslt) {
            if (StringUtil.isNullOrEmpty(getUserAnswer())) {
                mPaint.setColor(mColorSubjectBgTimeout);
                canvas.drawRect(mXyhKeyboardData.rectSubjectArea, mPaint);
                mPaint.setColor(mColorSubjectTextTimeout);
            }
            else {
                if (mIsSuccess) {
                    mPaint.setColor(mColorSubjectBgSuccess);
                    canvas.drawRect(mXyhKeyboardData.rectSubjectArea, mPaint);
                    mPaint.setColor(mColorSubjectTextSuccess);
                }
                else {
                    mPaint.setColor(mColorSubjectBgFailure);
                    canvas.drawRect(mXyhKeyboardData.rectSubjectArea, mPaint);
                    mPaint.setColor(mColorSubjectTextFailure);
                }
            }
            String text = StringFormat.formatAsterisk(getContext(), R.string.xyh_prefix_spell_subject_result, mXyhKeyboardData.mTaskAnswer);
            drawTextCenter(canvas, text, mViewW, mContentTopMargin);
        }
        else {
            // Until a letter is placed the strip shows the question text; after that it shows slot
            // backgrounds and letters instead.
            if (StringUtil.isNullOrEmpty(getUserAnswer())) {
                mPaint.setColor(mColorSubjectTextTimeout);
                Paint.FontMetrics fm = mPaint.getFontMetrics();
                float textWidth = mPaint.measureText(mXyhKeyboardData.mSubject);
                float textCenterVerticalBaselineY = mContentTopMargin / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
                canvas.drawText(mXyhKeyboardData.mSubject, (mViewW - textWidth) / 2, textCenterVerticalBaselineY, mPaint);
            }
            else {
                // Slot letters use their own, larger size on the shared Paint.
                mPaint.setTextSize(mSubjectResultTextSize);
                mPaint.setColor(mColorSubject);
                for (int i = 0; i < mXyhKeyboardData.mXyhKeySubjectArray.size(); i++) {
                    XyhKeyItem xyhkey = mXyhKeyboardData.mXyhKeySubjectArray.get(i);
                    canvas.drawBitmap(mIconSubjectKeyBg, xyhkey.rect.left + mIconSubjectMarginW, xyhkey.rect.top + 0, mPaint);
                    drawKeySubject(canvas, xyhkey);
                }
            }
        }
        // Restores the key text size because the slot branch may have changed it on the shared
        // Paint.
        mPaint.setTextSize(mContentDoingsTextSize);
    }
    
    /**
     * Chooses icon and text color from three modes: verdict (right, picked, other), active input
     * (picked, pressed, normal) and stopped (picked, other). In verdict mode a right key shows as
     * right even if it was also picked.
     */
    private void drawXyhKey(Canvas canvas, XyhKeyItem xyhkey) {
        if (mIsReuslt) {
            if (xyhkey.isRight) {
                mPaint.setColor(mColorChecked);
                canvas.drawBitmap(mIconCheckedFinish, xyhkey.rect.left + mIconContentMarginW, xyhkey.rect.top + mIconContentMarginH, mPaint);
                drawXyhKeyText(canvas, xyhkey, mIconCheckedFinish);
            }
            else {
                if (xyhkey.isChecked) {
                    mPaint.setColor(mColorChecked);
                    canvas.drawBitmap(mIconCheckedDoings, xyhkey.rect.left + mIconContentMarginW, xyhkey.rect.top + mIconContentMarginH, mPaint);
                    drawXyhKeyText(canvas, xyhkey, mIconCheckedDoings);
                }
                else {
                    mPaint.setColor(mColorNocheck);
                    canvas.drawBitmap(mIconNocheckFinish, xyhkey.rect.left + mIconContentMarginW, xyhkey.rect.top + mIconContentMarginH, mPaint);
                    drawXyhKeyText(canvas, xyhkey, mIconNocheckFinish);
                }
            }
        }
        else if (mIsDoings) {
            if (xyhkey.isChecked) {
                mPaint.setColor(mColorChecked);
                canvas.drawBitmap(mIconCheckedDoings, xyhkey.rect.left + mIconContentMarginW, xyhkey.rect.top + mIconContentMarginH, mPaint);
                drawXyhKeyText(canvas, xyhkey, mIconCheckedDoings);
            }
            else {
                mPaint.setColor(mColorNormal);
                if (xyhkey.isPressed) {
                    // The pressed icon may be taller than the normal one, and drawing it higher by
                    // the difference keeps the bottoms aligned: with 80 px normal and 88 px
                    // pressed icons it is drawn 8 px higher.
                    canvas.drawBitmap(mIconPressed, xyhkey.rect.left + mIconContentMarginW, xyhkey.rect.top + mIconContentMarginH - (mIconPressed.getHeight() - mIconContentH), mPaint);
                    drawXyhKeyText(canvas, xyhkey, mIconPressed);
                }
                else {
                    canvas.drawBitmap(mIconNormal, xyhkey.rect.left + mIconContentMarginW, xyhkey.rect.top + mIconContentMarginH, mPaint);
                    drawXyhKeyText(canvas, xyhkey, mIconNormal);
                }
            }
        }
        else {
            if (xyhkey.isChecked) {
                mPaint.setColor(mColorChecked);
                canvas.drawBitmap(mIconCheckedClosed, xyhkey.rect.left + mIconContentMarginW, xyhkey.rect.top + mIconContentMarginH, mPaint);
                drawXyhKeyText(canvas, xyhkey, mIconCheckedClosed);
            }
            else {
                mPaint.setColor(mColorNormal);
                canvas.drawBitmap(mIconNocheckFinish, xyhkey.rect.left + mIconContentMarginW, xyhkey.rect.top + mIconContentMarginH, mPaint);
                drawXyhKeyText(canvas, xyhkey, mIconNocheckFinish);
            }
        }
    }
    
    private void drawKeySubject(Canvas canvas, XyhKeyItem xyhkey) {
        String text = xyhkey.text;
        if (text != null) {
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float textWidth = mPaint.measureText(text);
            // Same baseline formula as drawTextCenter without leading, centered on the slot icon
            // and shifted right by the slot side margin.
            float textCenterVerticalBaselineY = mIconSubjectH / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
            canvas.drawText(text, xyhkey.rect.left + mIconSubjectMarginW + (mIconSubjectW - textWidth) / 2, xyhkey.rect.top + mIconSubjectMarginH + textCenterVerticalBaselineY, mPaint);
        }
    }
    
    private void drawXyhKeyText(Canvas canvas, XyhKeyItem xyhkey, Bitmap icon) {
        String text = xyhkey.text;
        if (text != null) {
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float textWidth = mPaint.measureText(text);
            float textCenterVerticalBaselineY = mIconContentH / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
            // Raises the letter by the same extra height the taller icon was raised, keeping it
            // centered on that icon.
            if (icon.getHeight() > mIconContentH) {
                textCenterVerticalBaselineY -= icon.getHeight() - mIconContentH;
            }
            canvas.drawText(text, xyhkey.rect.left + mIconContentMarginW + (mIconContentW - textWidth) / 2, xyhkey.rect.top + mIconContentMarginH + textCenterVerticalBaselineY, mPaint);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored while input is stopped or the verdict is shown; returning true
        // consumes the whole gesture either way.
        if (!mIsDoings || mIsReuslt) {
            return true;
        }
        
        mTouchPoint.set(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                execTouchPointDown(mTouchPoint);
                break;
            
            case MotionEvent.ACTION_UP:
                execTouchPointUp(mTouchPoint);
                // Once the collapsed answer reaches mAnswerLen, input stops and onAnswer fires
                // once, since later touches return early.
                if(getUserAnswer().length() == mXyhKeyboardData.mAnswerLen){
                    mIsDoings = false;
                    if (mOnKeyListener != null) {
                        mOnKeyListener.onAnswer(getUserAnswer());
                    }
                }
                break;
        }
        return true;
    }
    
    private void execTouchPointDown(PointF point) {
        // The runnable reads mTouchPoint, which onTouchEvent has already set; invalidate redraws
        // with the new highlight.
        mXyhKeyboardData.loopRunContentKey(mTouchPointDownRunnable);
        invalidate();
    }
    
    private void execTouchPointUp(PointF point) {
        // Keys are processed before slots, and both passes hit-test the same release point.
        mXyhKeyboardData.loopRunContentKey(mTouchPointUpRunnable);
        mXyhKeyboardData.loopRunSubjectKey(mTouchUpSubjectRunnable);
        invalidate();
    }
    
    private int mContentTopMargin;
    private int mContentBottomMargin;
    private int mIconContentW;
    private int mIconContentH;
    private int mIconSubjectW;
    private int mIconSubjectH;
    private int mIconJambSubjectW;
    private int mIconJambSubjectH;
    private int mIconJambContentW;
    private int mIconJambContentH;
    private int mIconContentMarginW;
    private int mIconContentMarginH;
    private int mIconSubjectMarginW;
    private int mIconSubjectMarginH;
    private int mIconSubjectMarginRight;
    
    private int mContentDoingsTextSize;
    private int mSubjectResultTextSize;
    
    private Bitmap mIconNormal;
    private Bitmap mIconPressed;
    private Bitmap mIconCheckedDoings;
    private Bitmap mIconCheckedFinish;
    private Bitmap mIconCheckedClosed;
    private Bitmap mIconNocheckFinish;
    private Bitmap mIconSubjectKeyBg;
    
    private CustomViewBitmapRecycleUtil mBitmapRecycleUtil;
    
    @Override
    protected void onAttachedToWindow() {
        // Each key's size comes from the normal icon and each slot's size from the slot background
        // icon, so the images decide the layout scale.
        mBitmapRecycleUtil = new CustomViewBitmapRecycleUtil(getResources());
        
        mIconNormal = mBitmapRecycleUtil.loadBitmap(R.drawable.xyh_spell_btn_spell_normal);
        mIconPressed = mBitmapRecycleUtil.loadBitmap(R.drawable.xyh_spell_btn_spell_click);
        mIconCheckedDoings = mBitmapRecycleUtil.loadBitmap(R.drawable.xyh_spell_btn_spell_check);
        mIconCheckedClosed = mIconCheckedDoings;
        mIconCheckedFinish = mBitmapRecycleUtil.loadBitmap(R.drawable.xyh_spell_btn_right);
        mIconNocheckFinish = mBitmapRecycleUtil.loadBitmap(R.drawable.xyh_spell_btn_disable);
        mIconSubjectKeyBg = mBitmapRecycleUtil.loadBitmap(R.drawable.xyh_spell_btn_spell_subject);
        
        mIconContentW = mIconNormal.getWidth();
        mIconContentH = mIconNormal.getHeight();
        mIconSubjectW = mIconSubjectKeyBg.getWidth();
        mIconSubjectH = mIconSubjectKeyBg.getHeight();
        
        mContentTopMargin = getContext().getResources().getDimensionPixelSize(R.dimen.xyh_keyboard_top_margin);
        mContentBottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.xyh_keyboard_bottom_margin);
        mIconContentMarginW = getContext().getResources().getDimensionPixelSize(R.dimen.xyh_keyboard_key_w_margin);
        mIconContentMarginH = getContext().getResources().getDimensionPixelSize(R.dimen.xyh_keyboard_key_h_margin);
        mIconSubjectMarginW = getContext().getResources().getDimensionPixelSize(R.dimen.xyh_keyboard_subject_icon_margin);
        mIconSubjectMarginRight = getContext().getResources().getDimensionPixelSize(R.dimen.xyh_keyboard_subject_right_margin);
        
        // A slot cell adds the side margin on both sides but no vertical margin.
        mIconJambSubjectW = mIconSubjectW + mIconSubjectMarginW * 2;
        mIconJambSubjectH = mIconSubjectH + 0;
        
        mContentDoingsTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.xyh_keyboard_key_text_size);
        mSubjectResultTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.xyh_keyboard_subject_text_result_size);
        
        // A key cell is the icon plus margin on every side, and also its hit area; a 100 px icon
        // with 10 px margins gives 120 px cells.
        mIconJambContentW = mIconContentW + mIconContentMarginW * 2;
        mIconJambContentH = mIconContentH + mIconContentMarginH * 2;
        
        // One Paint serves all drawing, so color and text size are set right before each use.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(mContentDoingsTextSize);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Hands the loaded bitmaps back to the recycle helper; onAttachedToWindow loads fresh ones
        // on reattach.
        mBitmapRecycleUtil.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }
    
    /**
     * 存储每个字相关的数据
     */
    public class XyhKeyItem {
        //每个字的具体每个点的坐标
        private PointF[] points;
        //键盘布局
        private RectF rect;
        //当前字的字
        private String text;
        /**
         * On a candidate key, isChecked means its letter sits in a slot, isPressed that the finger
         * is over it, and isRight is set by showResult.
         */
        public boolean isChecked;
        public boolean isPressed;
        public boolean isRight;
        /**
         * On a slot, the candidate key whose letter it holds; null marks the slot as free, which
         * is what the placement loop looks for.
         */
        private XyhKeyItem srckey;
        /**
         * Flat grid index, rewritten on every release pass and used to find the slot filled by a
         * key being taken back.
         */
        private int keyIndex;
        
        /**
         * Stores the four corners clockwise from top-left so DrawHelper.inPolygon can hit-test the
         * whole cell, margins included.
         */
        public XyhKeyItem(RectF rect) {
            super();
            this.rect = rect;
            
            this.points = new PointF[4];
            this.points[0] = new PointF(rect.left, rect.top);
            this.points[1] = new PointF(rect.right, rect.top);
            this.points[2] = new PointF(rect.right, rect.bottom);
            this.points[3] = new PointF(rect.left, rect.bottom);
        }
        
        @Override
        public String toString() {
            // Describes the item as JSON through the application's shared Gson instance.
            return GlobalApplication.getGson().toJson(this);
        }
    }
    
    /**
     * For keys the index is the flat row-major grid index; for slots it is the slot position.
     */
    public interface XyhKeyRunnable {
        /** 返回 true 时停止遍历 */
        boolean run(XyhKeyItem xyhkey, int index);
    }
    
    /**
     * 主要负责绘制键盘的数据
     */
    private class XyhKeyboardData {
        //题目列表
        private List<XyhKeyItem> mXyhKeySubjectArray = new ArrayList<XyhKeyboardView.XyhKeyItem>();
        //raid rect
        private XyhKeyItem[][] mXyhKeyContentArrays = new XyhKeyItem[RAID_ROWS][6];
        
        /**
         * Cleared by initOrReset so the next draw rebuilds the slots; mIsInit has no such reset.
         */
        private boolean mSubjectKeysIsInit;//是否完成初始化
        private RectF rectSubjectArea;
        private boolean mIsInit;
        private RectF rectContentArea;
        public String mSubject;
        public int mAnswerLen;
        public String mCandidate;
        /**
         * Starts empty and is set by showResult; mShowResultRunnable searches it for key letters.
         */
        public String mTaskAnswer = "";
        
        public void initSubjectKeys() {
            // Builds one slot per answer character in a single row, centered vertically in the top
            // strip and horizontally in the width minus the right margin. Width 720, right margin
            // 40 and four 100 px slots give a left offset of (720 − 40 − 400)/2 = 140.
            if (!mSubjectKeysIsInit) {//不是初始化，那么就初始化了
                mSubjectKeysIsInit = true;
                mXyhKeySubjectArray.clear();
                
                //View布局
                int subjectTopMarign = (mContentTopMargin - mIconJambSubjectH) / 2;
                int subjectLeftMargin = (mViewW - mIconSubjectMarginRight - mAnswerLen * mIconJambSubjectW) / 2;
                
                for (int i = 0; i < mAnswerLen; i++) {
                    RectF rect = new RectF();
                    rect.top = subjectTopMarign;
                    rect.left = mIconJambSubjectW * i + subjectLeftMargin;
                    rect.right = rect.left + mIconJambSubjectW;
                    rect.bottom = rect.top + mIconJambSubjectH;
                    mXyhKeySubjectArray.add(new XyhKeyItem(rect));
                }
            }
        }
        
        //初始化所有的数据
        private void initData() {
            // Rows are centered vertically between the top strip and the bottom margin: height
            // 600, margins 120 and 40, and 100 px cells give a first row top of 120 + (440 −
            // 300)/2 = 190. Each row is centered on its own, so with 120 px cells on 720 px the
            // six-key row starts at 0 and the five-key rows at 60, half a cell in.
            if (!mIsInit) {
                mIsInit = true;
                rectSubjectArea = new RectF(0, 0, mViewW, mContentTopMargin);
                rectContentArea = new RectF(0, mContentTopMargin, mViewW, mViewH);
    
                //去掉来顶部的距离
                int viewH = mViewH - mContentTopMargin - mContentBottomMargin;
                //toplRawMargin为rect.top的初始位置
                int toplRawMargin = mContentTopMargin + (viewH - mIconJambContentH * 3) / 2;
                int viewLeftMargin = 0;
    
                for (int iRaid = 0; iRaid < RAID_ROWS; iRaid++) {
                    RectF rect = null;
                    int raidColumns = RAID_COLUMNS[iRaid];
                    viewLeftMargin = (mViewW - (mIconContentW + mIconContentMarginW * 2) * raidColumns) / 2;//每一列
                
                    for (int iColumn = 0; iColumn < raidColumns; iColumn++) {
                        rect = new RectF();
                        rect.top = toplRawMargin + mIconJambContentH * iRaid;
                        rect.left = mIconJambContentW * iColumn + viewLeftMargin;
                        rect.right = rect.left + mIconJambContentW;
                        rect.bottom = rect.top + mIconJambContentH;
                        mXyhKeyContentArrays[iRaid][iColumn] = new XyhKeyItem(rect);
                    }
                }
            }
        }
        
        /**
         * Visits all sixteen keys in row-major order with a running flat index. It returns −1 when
         * the loop finishes and 0 when a runnable stops it, not the stopping index; every runnable
         * in this view returns false, so each call visits every key.
         */
        public int loopRunContentKey(XyhKeyRunnable action) {
            int result = -1;
            int index = 0;
            
            for (int iRaid = 0; iRaid < RAID_ROWS; iRaid++) {
                int raidColumns = RAID_COLUMNS[iRaid];
                for (int iColumn = 0; iColumn < raidColumns; iColumn++) {
                    XyhKeyItem xyhkey = mXyhKeyContentArrays[iRaid][iColumn];
                    if(action.run(xyhkey, index++)){
                        result++;
                        return result; 
                    }
                }
            }
            return result;
        }
        
        /**
         * Same contract for the slots: −1 after a full pass, 0 if a runnable stops it early.
         */
        public int loopRunSubjectKey(XyhKeyRunnable action) {
            int result = -1;
            for (int i = 0; i < mXyhKeySubjectArray.size(); i++) {
                XyhKeyItem xyhkey = mXyhKeySubjectArray.get(i);
                if (action.run(xyhkey, i)) {
                    result++;
                    break;
                }
            }
            return result;
        }
    }
    
    /**
     * onKey receives each letter as it is placed into a slot; onAnswer receives the collapsed
     * answer once its length reaches the expected answer length.
     */
    public interface OnKeyListener {
        void onKey(String word);
        void onAnswer(String answer);
    }
    
    /**
     * Optional; every call to the listener is null-checked, and passing null stops the callbacks.
     */
    public void setOnKeyListener(OnKeyListener listener){
        mOnKeyListener = listener;
    }
}
