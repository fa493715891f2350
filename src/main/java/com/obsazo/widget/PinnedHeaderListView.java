/*
 * Draws one extra header view over the top edge of the list and keeps it in step with scrolling.
 * The header is not a child of the list, so the list measures it, lays it out and paints it after
 * the rows itself. configureHeaderView asks the adapter for a state and for the header content at
 * a position, then moves the header up when the bottom of the first row rises into it. A touch
 * that starts on the visible header sends that whole gesture to the header.
 */
package com.obsazo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定头部的列表：头部画在列表上方，内容由适配器按第一个可见项配置，
 * 下一项上来时把头部往上推；按在头部上的手势交给头部处理。
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * 头部状态：0 不显示，1 固定在顶部，2 被下一项往上推。
	 */
	public interface PinnedHeaderAdapter {
		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position);
	}

	/**
	 * Null unless the adapter passed to setAdapter implements PinnedHeaderAdapter; while null,
	 * configureHeaderView returns at once.
	 */
	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	/**
	 * Decided on ACTION_DOWN and kept for the rest of that gesture.
	 */
	private boolean mHeaderTouched;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child, so unless the list measures it here its measured size
			// stays zero.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		mHeaderViewVisible = state != PinnedHeaderAdapter.PINNED_HEADER_GONE;
		if (!mHeaderViewVisible) {
			return;
		}
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		// Pushed up: with a 60 px header and the first row's bottom at 40, y is -20, so the header
		// slides 20 px above the top.
		if (state == PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP && getChildCount() > 0
				&& getChildAt(0).getBottom() < height) {
			y = getChildAt(0).getBottom() - height;
		}
		mAdapter.configurePinnedHeader(mHeaderView, position);
		// Lays the header out again only when its offset changed, so scroll steps that leave it in
		// place cost no layout.
		if (mHeaderView.getTop() != y) {
			mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows so it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mHeaderTouched = mHeaderViewVisible && ev.getY() < mHeaderView.getBottom();
		}
		if (mHeaderTouched) {
			MotionEvent event = MotionEvent.obtain(ev);
			// Moves the copy into the header's own coordinates, which differ from the list's while
			// it is pushed up; the list never sees these events.
			event.offsetLocation(0, -mHeaderView.getTop());
			mHeaderView.dispatchTouchEvent(event);
			event.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
