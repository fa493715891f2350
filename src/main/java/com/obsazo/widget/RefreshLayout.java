/*
 * Adds load-more to a SwipeRefreshLayout by watching raw touch positions before they are
 * dispatched. A DOWN or a MOVE records the finger's screen Y. On UP, canLoad checks that the last
 * list position is on screen and that the finger rose by at least the touch slop; if so,
 * setLoading(true) shows the footer's progress and the listener is called. setLoading also clears
 * the recorded positions.
 */
package com.obsazo.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 下拉刷新之外加上拉加载：列表已到最后一项时手指上拉松开，调用一次 OnLoadListener.onLoad，
 * 直到 setLoading(false) 之前不会再调用。
 */
public class RefreshLayout extends SwipeRefreshLayout {

	private final int mTouchSlop;
	private ListView mListView;
	private OnLoadListener mOnLoadListener;
	private ListLoadMoreView mFooterView;
	private boolean mFooterAdded = false;
	private int mYDown;
	private int mLastY;
	private boolean isLoading = false;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFooterView = new ListLoadMoreView(context);
		mFooterView.hideProgressBar();
	}

	/**
	 * 第 0 个子视图是下拉的圆形进度，内容视图在其后。
	 */
	private ListView getListView() {
		if (mListView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof ListView) {
					// Once a ListView is found it is cached; while there is none, the children are
					// searched again on each call.
					mListView = (ListView) getChildAt(i);
				}
			}
		}
		return mListView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mYDown = (int) event.getRawY();
			mLastY = mYDown;
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (canLoad()) {
				setLoading(true);
				mOnLoadListener.onLoad();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean canLoad() {
		ListView list = getListView();
		return mOnLoadListener != null && !isLoading && list != null && list.getAdapter() != null
				&& list.getLastVisiblePosition() == list.getAdapter().getCount() - 1
				&& mYDown - mLastY >= mTouchSlop;
	}

	/**
	 * 在列表底部加上“加载更多”的尾部
	 */
	public void addFootView() {
		if (!mFooterAdded && getListView() != null) {
			mListView.addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		}
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
		if (loading) {
			addFootView();
			mFooterView.showProgressBar();
		} else {
			mFooterView.hideProgressBar();
		}
		// Zeroing both makes the difference 0 until the next DOWN, so an UP without a fresh drag
		// cannot pass the slop check.
		mYDown = 0;
		mLastY = 0;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public interface OnLoadListener {
		public void onLoad();
	}
}
