/*
 * Draws the adapter's items in rows around mCurrentItem, shifted by mOffset while a finger drags.
 * onTouchEvent adds each drag step to mOffset, and every half row turns it into a setCurrentItem
 * call, which notifies the changing listeners. On release mOffset returns to 0, so the chosen row
 * sits centered again.
 */
package com.obsazo.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列 WheelAdapter 的各项，当前项在正中；拖动换项，松手对齐到最近一项。
 */
public class WheelView extends View {

	/**
	 * With 40 dp rows this asks for 200 dp of height.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	/** 拖动中未满一项的偏移，向下为正 */
	private float mOffset;
	private float mLastY;
	private final int mItemHeight;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> mChangedListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		mPaint.setTextSize(18 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mItemHeight = (int) (40 * density);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// Resets to the first item without notifying listeners.
		mCurrentItem = 0;
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped, e.g. 10 on a seven-item adapter becomes 6; listeners
		// run only when the index actually changes.
		index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener l : mChangedListeners) {
				l.onChanged(this, old, mCurrentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangedListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the width of "0" times the longest text length plus two, e.g. a longest text of
		// 5 gives seven digit widths.
		int width = mAdapter == null ? 0 : (int) (mPaint.measureText("0") * (mAdapter.getMaximumLength() + 2));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null) {
			return;
		}
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		// ascent is negative, so this offset moves the baseline until the text box is centered on
		// the row's middle.
		float baseline = -(mPaint.ascent() + mPaint.descent()) / 2;
		// With 5 visible rows i runs from -3 to 3, one extra row on each side, so rows sliding in
		// during a drag are already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= mAdapter.getItemsCount()) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, x, centerY + i * mItemHeight + mOffset + baseline, mPaint);
		}
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// 每拖过半项就换到相邻一项
			while (mOffset > mItemHeight / 2f && mCurrentItem > 0) {
				// E.g. with 80 px rows and an offset of 50, the offset drops to -30 and the
				// previous item becomes current; at the first item the loop stops, so the offset
				// can grow past half a row.
				mOffset -= mItemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			while (mOffset < -mItemHeight / 2f && mCurrentItem < mAdapter.getItemsCount() - 1) {
				mOffset += mItemHeight;
				setCurrentItem(mCurrentItem + 1);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The snap is immediate, without animation.
			mOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
