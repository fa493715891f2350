/*
 * Lays out every child by hand and scrolls with scrollTo: the pull-to-refresh header, the caller's
 * header views, the adapter item views in two columns, and the load-more footer. onMeasure
 * measures every child and runs place without layout to get mContentHeight; onLayout runs place
 * again to position the children and re-clamp the scroll. syncItems creates one view per adapter
 * position and keeps them all as children, with no recycling on scroll. During a drag, the touch
 * code either grows the pull header (only at the very top) or scrolls. On release it refreshes,
 * loads more, flings, or hit-tests a click.
 */
package com.obsazo.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.TextView;

import com.obsazo.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 两列瀑布流列表：每个条目放进当前最短的一列；上方是整行的列表头，顶部下拉刷新，底部上拉加载更多。
 * 适配器数据变化（或换了适配器）即结束刷新和加载状态；没有更多数据时由调用方 stopLoadMore。
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int COLUMN_COUNT = 2;
	/** 下拉的阻尼：手指移动 2 像素，头部露出 1 像素 */
	private static final float PULL_RATE = 0.5f;

	private ListAdapter mAdapter;
	/**
	 * Caller-added views placed between the pull header and the items. Their index is the position
	 * that setSelection uses for headers.
	 */
	private final List<View> mHeaders = new ArrayList<View>();
	/**
	 * Holds one view per adapter position at the same index. All of them are children at the same
	 * time.
	 */
	private final List<View> mItemViews = new ArrayList<View>();
	/**
	 * Content-space top of each item view, recomputed by every place call and indexed like
	 * mItemViews.
	 */
	private int[] mItemTops = new int[0];

	private View mHeaderView;
	private TextView mHeaderHint;
	private View mHeaderProgress;
	private View mFooterView;
	private TextView mFooterHint;
	private View mFooterProgress;

	/**
	 * The header's natural height, measured unconstrained in each onMeasure. Pulling to at least
	 * this height arms a refresh.
	 */
	private int mRefreshHeight;
	/**
	 * How much of the header is showing. The header is measured at exactly this height, so 0 hides
	 * it.
	 */
	private int mPullHeight;
	/**
	 * Total content height from place, padding included. Scrolling is clamped to this minus the
	 * view height.
	 */
	private int mContentHeight;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mPullLoadEnable;
	private IXListViewListener mListener;

	private Scroller mScroller;
	/**
	 * Set when a fling starts, so computeScroll can check for the bottom once the fling is over.
	 */
	private boolean mFlinging;
	private VelocityTracker mVelocityTracker;
	private float mDownY, mLastY;
	private boolean mDragging;
	private int mTouchSlop;

	/**
	 * Any adapter change rebuilds the items and ends both refresh and load-more.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			syncItems();
		}

		@Override
		public void onInvalidated() {
			syncItems();
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with this as parent only to get layout params, then added as the first child.
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		addView(mHeaderView);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// The footer starts hidden, and only setPullLoadEnable(true) shows it. A GONE view takes
		// no space in place.
		mFooterView.setVisibility(GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addView(mFooterView);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
		if (!enable) {
			stopLoadMore();
		}
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void addHeaderView(View v) {
		mHeaders.add(v);
		addView(v);
	}

	public void clearHeaderView() {
		for (View v : mHeaders) {
			removeView(v);
		}
		mHeaders.clear();
	}

	public void setAdapter(ListAdapter adapter) {
		// Detaching from the old adapter first stops its later changes from rebuilding this list.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		// Removing the old views keeps the new adapter from receiving another adapter's views as
		// convertView.
		for (View v : mItemViews) {
			removeView(v);
		}
		mItemViews.clear();
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		syncItems();
	}

	/** position 与 ListView 相同：先数列表头，再数条目 */
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		// Example: with one header, position 3 maps to item 2 and mItemTops[2]. Positions past the
		// last item map to the content end, and all are clamped.
		scrollTo(0, clampScroll(positionTop(position)));
	}

	public void smoothScrollToPosition(int position) {
		mScroller.forceFinished(true);
		// startScroll animates dy over the Scroller's default duration, and computeScroll applies
		// each step. mFlinging stays false, so arriving at the bottom this way does not load more.
		int dy = clampScroll(positionTop(position)) - getScrollY();
		mScroller.startScroll(0, getScrollY(), 0, dy);
		postInvalidate();
	}

	private int positionTop(int position) {
		if (position < mHeaders.size()) {
			// Uses the header's top from the last layout, so it is 0 before the first layout.
			return mHeaders.get(position).getTop();
		}
		position -= mHeaders.size();
		return position < mItemTops.length ? mItemTops[position] : mContentHeight;
	}

	/** 条目视图与适配器同步，旧视图作为 convertView 交回适配器；刷新、加载随之结束 */
	private void syncItems() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Passing the view already at this position as convertView lets the adapter rebind it.
			// If the adapter returns a different view, the old one is replaced at the same index.
			View old = i < mItemViews.size() ? mItemViews.get(i) : null;
			View v = mAdapter.getView(i, old, this);
			if (v != old) {
				if (old != null) {
					removeView(old);
					mItemViews.set(i, v);
				} else {
					mItemViews.add(v);
				}
				addView(v);
			}
		}
		// Views for positions that no longer exist are removed from the end.
		while (mItemViews.size() > count) {
			removeView(mItemViews.remove(mItemViews.size() - 1));
		}
		// Any data change counts as completing a pending refresh or load.
		stopRefresh();
		stopLoadMore();
		requestLayout();
	}

	public void stopRefresh() {
		// Does nothing unless refreshing, so a data change leaves a header the user is still
		// dragging as it is.
		if (mRefreshing) {
			mRefreshing = false;
			setPullHeight(0);
		}
	}

	private void setPullHeight(int height) {
		// Upward drags can push the height below 0, so it is clamped. The hint shows loading while
		// refreshing, and otherwise shows ready once the pull reaches mRefreshHeight.
		mPullHeight = Math.max(0, height);
		if (mRefreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			mHeaderProgress.setVisibility(VISIBLE);
		} else {
			mHeaderHint.setText(mPullHeight >= mRefreshHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
			mHeaderProgress.setVisibility(GONE);
		}
		requestLayout();
	}

	private void startRefresh() {
		mRefreshing = true;
		// Snaps the header to its full natural height for as long as the refresh runs.
		setPullHeight(mRefreshHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Guards against disabled loading, a load already running, or a refresh in progress, so
		// onLoadMore is not called again before stopLoadMore.
		if (!mPullLoadEnable || mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(VISIBLE);
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int full = MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY);
		// Example: an inner width of 721 gives columns of 360, leaving 1 px unused on the right.
		int column = MeasureSpec.makeMeasureSpec(inner / COLUMN_COUNT, MeasureSpec.EXACTLY);
		int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(full, free);
		// First measured unconstrained to learn its natural height, then measured again at exactly
		// mPullHeight.
		mRefreshHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.measure(full, MeasureSpec.makeMeasureSpec(mPullHeight, MeasureSpec.EXACTLY));
		for (View v : mHeaders) {
			v.measure(full, free);
		}
		for (View v : mItemViews) {
			v.measure(column, free);
		}
		mFooterView.measure(full, free);
		// A dry run of place that finds the content height without moving any child.
		mContentHeight = place(width, false);
		// With EXACTLY or a smaller AT_MOST spec, the view ends up shorter than its content, and
		// that is what makes scrolling possible.
		setMeasuredDimension(width, resolveSize(mContentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mContentHeight = place(r - l, true);
		// Re-clamped because the content may have shrunk below the current scroll offset.
		scrollTo(0, clampScroll(getScrollY()));
	}

	/** 依次排出下拉头、列表头、各列条目和底部，返回内容总高 */
	private int place(int width, boolean layout) {
		int left = getPaddingLeft();
		int y = put(mHeaderView, left, getPaddingTop(), layout);
		for (View v : mHeaders) {
			y = put(v, left, y, layout);
		}
		int columnWidth = (width - left - getPaddingRight()) / COLUMN_COUNT;
		int[] bottoms = new int[COLUMN_COUNT];
		for (int c = 0; c < COLUMN_COUNT; c++) {
			bottoms[c] = y;
		}
		mItemTops = new int[mItemViews.size()];
		for (int i = 0; i < mItemViews.size(); i++) {
			// Picks the shortest column, and ties go to the left one. Example: bottoms {500, 420}
			// puts the item in the right column at y 420.
			int c = 0;
			for (int k = 1; k < COLUMN_COUNT; k++) {
				if (bottoms[k] < bottoms[c]) {
					c = k;
				}
			}
			mItemTops[i] = bottoms[c];
			bottoms[c] = put(mItemViews.get(i), left + c * columnWidth, bottoms[c], layout);
		}
		for (int c = 0; c < COLUMN_COUNT; c++) {
			// The footer goes below the taller column.
			y = Math.max(y, bottoms[c]);
		}
		return put(mFooterView, left, y, layout) + getPaddingBottom();
	}

	private int put(View v, int x, int y, boolean layout) {
		if (v.getVisibility() == GONE) {
			return y;
		}
		if (layout) {
			v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
		}
		return y + v.getMeasuredHeight();
	}

	private int clampScroll(int y) {
		// When the content is shorter than the view, the upper bound is negative, and max makes
		// the result 0.
		return Math.max(0, Math.min(y, mContentHeight - getHeight()));
	}

	private boolean atBottom() {
		// Also true when the content fits entirely inside the view.
		return getScrollY() >= mContentHeight - getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			// A touch while a fling is still running is intercepted at once, stopping the fling,
			// instead of going to a child.
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a move past the touch slop takes the gesture from the children. Resetting
			// mLastY keeps the first drag step from jumping by the slop.
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				mLastY = ev.getY();
			}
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
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = y;
			mScroller.forceFinished(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				float dy = y - mLastY;
				// At scroll 0 and not refreshing, a downward move or any move while the header is
				// partly out changes the pull height at half rate. Example: a 40 px finger move
				// grows the header by 20 px.
				if (getScrollY() == 0 && !mRefreshing && (dy > 0 || mPullHeight > 0)) {
					setPullHeight(mPullHeight + (int) (dy * PULL_RATE));
				} else {
					// Subtracting dy means a downward finger move (dy > 0) scrolls toward the top.
					scrollTo(0, clampScroll(getScrollY() - (int) dy));
				}
			}
			mLastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				// A release without a drag counts as a tap. The y value is converted to content
				// coordinates for the hit test.
				clickItemAt(ev.getX(), y + getScrollY());
			} else if (mPullHeight > 0 && !mRefreshing) {
				if (mPullHeight >= mRefreshHeight) {
					startRefresh();
				} else {
					setPullHeight(0);
				}
			} else if (atBottom()) {
				startLoadMore();
			} else {
				// Velocity is in px/s. It is negated because an upward finger move (negative
				// velocity) must increase scrollY. The fling is limited to the valid scroll range.
				mVelocityTracker.computeCurrentVelocity(1000);
				mScroller.fling(0, getScrollY(), 0, (int) -mVelocityTracker.getYVelocity(), 0, 0, 0,
						Math.max(0, mContentHeight - getHeight()));
				mFlinging = true;
				postInvalidate();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// UP and CANCEL both end the gesture and release the tracker; the next event obtains a
			// new one.
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Drives both smooth scrolling and flings. When a fling finishes at the bottom, loading
		// more starts.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, clampScroll(mScroller.getCurrY()));
			postInvalidate();
		} else if (mFlinging) {
			mFlinging = false;
			if (atBottom()) {
				startLoadMore();
			}
		}
	}

	private void clickItemAt(float x, float y) {
		// The first visible item containing the point wins. The pull header, caller headers and
		// footer are not hit-tested here.
		for (int i = 0; i < mItemViews.size(); i++) {
			View v = mItemViews.get(i);
			if (v.getVisibility() == VISIBLE && x >= v.getLeft() && x < v.getRight() && y >= v.getTop()
					&& y < v.getBottom()) {
				performItemClick(v, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
