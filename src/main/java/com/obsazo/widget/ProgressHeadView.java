/*
 * Draws a user's round head image that slides left to right as progress goes from 0 to max,
 * centred vertically. onDraw calls checkInitData, which sizes the head to the view's shorter side.
 * It builds the bitmap from the image loader's disc-cache file, or from a gender default drawable
 * when there is no URL, no cached file or an error. Until a UserItem is set, the view is filled
 * with a plain background color. Detaching recycles the bitmap.
 */
package com.obsazo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsazo.android.R;
import com.obsazo.ui.model.UserItem;

import java.io.File;

import mobi.melviria.common.io.BitmapEffects;
import mobi.melviria.common.io.BitmapZoom;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

/**
 * 用户进度头像
 */
public class ProgressHeadView extends View {

    private int mMax = 100;
    /**
     * Default progress 75 of 100, so the head sits at three quarters of the track before
     * updateProgress is called.
     */
    private int mProgress = 75;
    private float mWidth;
    private float mHeight;
    private boolean mDataInited;
    private UserItem mUserItem;

    private Bitmap mHeadBitmap;
    private float mHeadDiameter;
    private float mHeadRadius;
    private float mMoveLength;

    public ProgressHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserItem(UserItem item) {
        this.mUserItem = item;
    }

    /**
     * postInvalidate lets this be called from a non-UI thread. pos 0 puts the head at the left
     * edge, and pos equal to rmax puts it at the right.
     */
    public void updateProgress(int rmax, int pos) {
        this.mMax = rmax;
        this.mProgress = pos;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for checkInitData, which derives the head size and the sliding range from these.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    /**
     * Returns false only when no UserItem is set, so onDraw paints the placeholder color.
     * Otherwise it returns true, even if a decode step failed and was only logged.
     */
    private boolean checkInitData() {
        if (mDataInited) {
            return true;
        }
        if (mUserItem == null) {
            return false;
        }
        Resources res = getContext().getResources();
        // For a 300x60 view: diameter 60, radius 30, and move length 300 - 60 = 240 pixels of
        // horizontal travel.
        mHeadDiameter = Math.min(mWidth, mHeight);
        mHeadRadius = mHeadDiameter / 2;
        mMoveLength = mWidth - mHeadDiameter;
        if (!StringUtil.isNullOrWhiteSpace(mUserItem.getHead048dp())) {
            try {
                // Reads only the image loader's disc cache and never downloads. A null file falls
                // back to the default head.
                File file = ImageLoader.getInstance().getDiscCache().get(mUserItem.getHead048dp());
                if (file != null) {
                    // Decode, round, then scale to the diameter. The two intermediate bitmaps are
                    // recycled once the scaled copy exists.
                    Bitmap bitmapOrig = BitmapFactory.decodeFile(file.getPath());
                    Bitmap bitmapYuan = BitmapEffects.getRoundedCornerBitmap(bitmapOrig);
                    mHeadBitmap = BitmapZoom.zoom(bitmapYuan, (int) mHeadDiameter, (int) mHeadDiameter);
                    bitmapOrig.recycle();
                    bitmapYuan.recycle();
                } else {
                    // No cached file for the URL, so the gender default head is scaled to the same
                    // diameter.
                    Bitmap bitmapTemp = BitmapFactory.decodeResource(res, mUserItem.isMale() ? R.drawable.df_head96_m : R.drawable.df_head96_f);
                    mHeadBitmap = BitmapZoom.zoom(bitmapTemp, (int) mHeadDiameter, (int) mHeadDiameter);
                    bitmapTemp.recycle();
                }
            } catch (Exception ex) {
                // Any failure while loading the cached head falls back to the default head. A
                // second failure is only logged.
                Logggz.printStackTrace(ex);
                try {
                    Bitmap bitmapTemp = BitmapFactory.decodeResource(res, mUserItem.isMale() ? R.drawable.df_head96_m : R.drawable.df_head96_f);
                    mHeadBitmap = BitmapZoom.zoom(bitmapTemp, (int) mHeadDiameter, (int) mHeadDiameter);
                    bitmapTemp.recycle();
                } catch (Exception exx) {
                    Logggz.printStackTrace(exx);
                }
            }
        } else {
            try {
                // No head URL at all, so the gender default is used directly.
                Bitmap bitmapTemp = BitmapFactory.decodeResource(res, mUserItem.isMale() ? R.drawable.df_head96_m : R.drawable.df_head96_f);
                mHeadBitmap = BitmapZoom.zoom(bitmapTemp, (int) mHeadDiameter, (int) mHeadDiameter);
                bitmapTemp.recycle();
            } catch (Exception exx) {
                Logggz.printStackTrace(exx);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checkInitData()) {
            float toptemp = (mHeight - mHeadBitmap.getHeight()) / 2;
            // Horizontal offset is moveLength * progress / max. With 240, 75 and 100 this gives
            // 180. The top offset centres the bitmap in the view height.
            float lefttemp = (mMoveLength * mProgress) / mMax;
            canvas.drawBitmap(mHeadBitmap, lefttemp, toptemp, new Paint());
        } else {
            canvas.drawColor(getResources().getColor(R.color.bg_content_white));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Recycles the head bitmap and clears the reference. A later draw runs checkInitData
            // again and builds a new one.
            if (mHeadBitmap != null) {
                mHeadBitmap.recycle();
                mHeadBitmap = null;
            }
        } catch (Exception ex) {
            Logggz.printStackTrace(ex);
        }
        super.onDetachedFromWindow();
    }

}
