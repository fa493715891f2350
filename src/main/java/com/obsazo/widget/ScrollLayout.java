/*
 * Lays its children side by side, each as wide as the container, and scrolls between them
 * horizontally. Touches are intercepted once a horizontal move passes the touch slop, or while a
 * scroll is still animating. Moves drag the content directly, and on release the fling velocity or
 * the nearest position picks a screen for snapToScreen. snapToScreen starts a Scroller animation
 * that computeScroll plays frame by frame, and it notifies both listeners when the scroll begins
 * if the screen changes.
 */
package com.obsazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏容器：每个子视图占一屏，左右滑动翻屏，停在新的一屏时通知两个监听。
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Fling speed in pixels per second above which a release moves one screen in the direction of
	 * the fling.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the screen shown or being scrolled to; onLayout and snapToScreen clamp it to the
	 * range of children.
	 */
	private int mCurScreen = 0;
	private float mLastMotionX;
	private boolean mDragging;
	private OnScreenChangeListener mOnScreenChangeListener;
	private OnScreenChangeListenerDataLoad mOnScreenChangeListenerDataLoad;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child gets exactly the container's width and the parent's height spec; the
			// container takes the height of the tallest child.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i starts i widths from the left: at 1080 px, child 2 spans 2160 to 3240.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// 子视图被换过后当前屏可能已超出范围
		mCurScreen = Math.max(0, Math.min(mCurScreen, getChildCount() - 1));
		// The scroll jumps to the current screen only when no animation runs, which keeps it
		// aligned after a resize without cutting a running scroll short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is 2 ms per pixel, so a 540 px distance takes 1080 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		if (whichScreen != mCurScreen) {
			// Updated when the scroll starts, not when it ends.
			mCurScreen = whichScreen;
			if (mOnScreenChangeListener != null) {
				mOnScreenChangeListener.onScreenChange(mCurScreen);
			}
			if (mOnScreenChangeListenerDataLoad != null) {
				mOnScreenChangeListenerDataLoad.onScreenChange(mCurScreen);
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Moves one step per frame and keeps redrawing until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Also the starting point for the drag in onTouchEvent, which does not see the DOWN
			// when the gesture is intercepted later.
			mLastMotionX = ev.getX();
			// A DOWN during a running scroll is taken at once so the finger can catch the moving
			// screens.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta and scrolls toward later screens.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A positive velocity is a fling to the right, which goes back one screen.
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Otherwise the screen under the middle is chosen: a width of 1080 and a scroll of
				// 1700 give 2240 / 1080 = 2; the max guards against a zero width.
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1));
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Always true, so the rest of the gesture keeps coming here.
		return true;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		mOnScreenChangeListener = listener;
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad listener) {
		mOnScreenChangeListenerDataLoad = listener;
	}

	public interface OnScreenChangeListener {
		public void onScreenChange(int currentIndex);
	}

	public interface OnScreenChangeListenerDataLoad {
		public void onScreenChange(int currentIndex);
	}
}
