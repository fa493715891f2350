/*
 * Drives paged loading for a pull-to-refresh adapter view. A pull asks OnChangedListener.onRefresh
 * for parameters and reloads page 1, while reaching the last item appends the next page. Both
 * paths run one GetDataAsyncTask, which calls onRequest on a background thread and fills the
 * adapter on the main thread. mIsLoading lets only one task run at a time, and other triggers are
 * dropped. Page numbers are kept per adapter in mHashTablePageNumber, so swapping adapters resumes
 * each one's paging. An adapter must be set before the first load, because the task reads that
 * adapter's page number.
 */
package com.obsazo;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.android.R;
import com.obsazo.ui.adapter.BaseListAdapter;
import com.obsazo.widget.TitleBar;

import java.util.Collection;
import java.util.Hashtable;

import mobi.melviria.common.util.Logggz;

public class PullToRefreshHelper<Params, Result> {

	public final static int PAGE_START = 1;
	private final static int PAGE_SIZE = 10;
	private int mPageSize = PAGE_SIZE;
	/**
	 * -1 means the total is unknown, and load-more is always attempted; otherwise it is the last
	 * page number to request.
	 */
	private int mPageCount = -1;
	private int mItemCount;
	private Context mContext;
	private PullToRefreshAdapterViewBase mPullToRefreshListView;
	private BaseListAdapter mAdapter;
	private Hashtable<BaseListAdapter, Integer> mHashTablePageNumber = new Hashtable<BaseListAdapter, Integer>();
	private OnChangedListener<Params, Result> mOnChangedListener;
	private boolean mIsLoading;
	private View mLoadingView;
	private boolean mIsFirst;
	private TitleBar mTitleBar;
	private Params mParam;

	private PullToRefreshBase.OnRefreshListener<View> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<View>() {
		@Override
		public void onRefresh(PullToRefreshBase<View> refreshView) {
			mParam = mOnChangedListener.onRefresh();
			load(true, mParam);
		}
	};

	private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// For example, with mPageCount 5, a stored page of 4 loads page 5, while a stored page
			// of 5 loads nothing.
			if (mPageCount == -1) {
				load(false, mParam);
			} else {
				if (mHashTablePageNumber.get(mAdapter) < mPageCount) {
					load(false, mParam);
				}
			}
		}
	};

	/**
	 * Tells the adapter whether the list is moving: fling and touch scroll set true, and idle sets
	 * false.
	 */
	private OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				mAdapter.setListViewScrollState(true);
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				mAdapter.setListViewScrollState(false);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mAdapter.setListViewScrollState(true);
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
		}
	};

	public PullToRefreshHelper(PullToRefreshAdapterViewBase listView,
                               OnChangedListener onChangedListener) {
		init(listView, null, onChangedListener);
	}

	public PullToRefreshHelper(PullToRefreshAdapterViewBase listView,
                               BaseListAdapter adapter, OnChangedListener onChangedListener) {
		init(listView, adapter, onChangedListener);
	}

	public void setPageCount(int pagecount) {
		this.mPageCount = pagecount;
	}

	public void setItemCount(int itemcount) {
		this.mItemCount = itemcount;
	}

	public int getItemCount() {
		return this.mItemCount;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	public void setPageSize(int pageSize) {
		this.mPageSize = pageSize;
	}

	public int getPageSize() {
		return this.mPageSize;
	}

	public void setTitleBar(TitleBar titleBar) {
		this.mTitleBar = titleBar;
	}

	/**
	 * A previously seen adapter keeps its stored page number, so switching back from another
	 * adapter continues from, say, page 3 instead of restarting at 1.
	 */
	public void setAdapter(BaseListAdapter adapter) {
		mAdapter = adapter;
		mPullToRefreshListView.setAdapter(mAdapter);
		if (mAdapter != null && !mHashTablePageNumber.containsKey(mAdapter)) {
			mHashTablePageNumber.put(mAdapter, PAGE_START);
		}
	}

	private void setListView(PullToRefreshAdapterViewBase pullToRefreshListView) {
		mPullToRefreshListView = pullToRefreshListView;
		mContext = mPullToRefreshListView.getContext();
		mLoadingView = LayoutInflater.from(mContext).inflate(
				R.layout.list_loadding, null);
		mLoadingView.setVisibility(View.GONE);
		// The footer is attached only to a PullToRefreshListView; for other views it is inflated
		// but never shown.
		if (pullToRefreshListView instanceof PullToRefreshListView) {
			((PullToRefreshListView) mPullToRefreshListView)
					.getRefreshableView().addFooterView(mLoadingView);
		}
		mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mPullToRefreshListView
				.setOnLastItemVisibleListener(mOnLastItemVisibleListener);
		mPullToRefreshListView.setOnScrollListener(mOnScrollListener);
	}

	public void setOnChangedListener(
			OnChangedListener<Params, Result> onChangedListener) {
		mOnChangedListener = onChangedListener;
	}

	private void init(PullToRefreshAdapterViewBase listView,
			BaseListAdapter adapter, OnChangedListener onChangedListener) {
		setListView(listView);
		setAdapter(adapter);
		mOnChangedListener = onChangedListener;
	}

	public boolean first(Params param) {
		// Only the first call per helper loads; later calls return false without loading.
		if (!mIsFirst) {
			mIsFirst = true;
			return load(param);
		}
		return false;
	}

	public boolean load(Params param) {
        Logggz.d("zhangsan","load(Params param)");
		// Kept so load-more requests reuse the same parameters until a pull-to-refresh replaces
		// them.
		mParam = param;
		return load(true, param);
	}

	private boolean load(boolean isRefresh, Params param) {
        Logggz.d("zhangsan","load(boolean isRefresh, Params param)");
		if (!mIsLoading) {
			mIsLoading = true;
			new GetDataAsyncTask(isRefresh, mAdapter).execute(param);
		}
		// True both when a task was just started and when one was already running.
		return mIsLoading;
	}

	private class GetDataAsyncTask extends AsyncTask<Params, Void, Result> {

		private boolean mCurrIsRefresh;
		private BaseListAdapter mCurrAdapter;
		private int mCurrPageNumber;

		/**
		 * Binds the task to the adapter current at creation, so results go to it even if
		 * setAdapter is called before the task ends. Hashtable rejects null keys, so a null
		 * adapter fails here.
		 */
		public GetDataAsyncTask(boolean isRefresh, BaseListAdapter adapter) {
			mCurrIsRefresh = isRefresh;
			mCurrAdapter = adapter;
			mCurrPageNumber = mHashTablePageNumber.get(adapter);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mTitleBar != null) {
				mTitleBar.showProgressBar();
			}
			if (!mCurrIsRefresh) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			// The page number is advanced and stored before the request runs. For example, page 3
			// makes load-more request 4, and a refresh requests 1. It is rolled back if a
			// load-more request returns no result.
			if (mCurrIsRefresh) {
				mCurrPageNumber = PAGE_START;
			} else {
				++mCurrPageNumber;
			}
			mHashTablePageNumber.put(mCurrAdapter, mCurrPageNumber);
		}

		@Override
		protected Result doInBackground(Params... params) {
			return mOnChangedListener.onRequest(params[0], mCurrPageNumber,
					mPageSize);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (mCurrIsRefresh) {
				// A refresh clears the list before the result is checked, so a null refresh result
				// leaves the list empty.
				mCurrAdapter.itemListClear();
			}
			if (result != null) {
				// Result must be a Collection, or this cast throws ClassCastException.
				mCurrAdapter.itemListAddAll((Collection) result);
			} else if (!mCurrIsRefresh) {
				mHashTablePageNumber.put(mCurrAdapter, mCurrPageNumber - 1);
			}
			if (mCurrIsRefresh) {
				mOnChangedListener.onFinish();
				mPullToRefreshListView.onRefreshComplete();
				mCurrAdapter.notifyDataSetInvalidated();
			} else {
				mLoadingView.setVisibility(View.GONE);
				mCurrAdapter.notifyDataSetChanged();
			}
			if (mTitleBar != null) {
				mTitleBar.hideProgressBar();
			}
			// Cleared last, after the adapter is updated, so a new load can start only once this
			// page's data is in place.
			mIsLoading = false;
		}

	}

	public static interface OnChangedListener<Params, Result> {
		public Params onRefresh();

		public Result onRequest(Params param, int pageNumber, int pageSize);

		public void onFinish();
	}
}
