/*
 * Shows a paged, pull-to-refresh list of goods for the fixed channel in mChannelId, without a
 * banner. init wires the list, a HomeWishsAdapter and a PullToRefreshHelper with page size 5. The
 * first onResume calls first on the helper, which then calls onRequest for each page. mThreadClock
 * runs with this fragment as its callback from onResume to onPause.
 */
package com.obsazo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.adapter.HomeWishsAdapter;
import com.obsazo.ui.model.FilterItem;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.widget.FilterWidget;
import com.obsazo.widget.TitleBarListEmptyHeader;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.ThreadClock;

@SuppressLint("NewApi")
public class HomeWishsFragment extends BaseFragment implements FilterWidget.OnChangedListener,
		View.OnClickListener, PullToRefreshHelper.OnChangedListener<Integer, List<GoodsItem>>,
		ThreadClock.RunnableClock {
	/**
	 * Channel id sent with every goods request from onRequest.
	 */
	private int mChannelId = 3;
	private PullToRefreshHelper<Integer, List<GoodsItem>> mPullListViewHelper;
	private HomeWishsAdapter mGoodsAdapter;
	private Activity mContext;
	/**
	 * Started in onResume and stopped in onPause, so it runs only while the fragment is resumed.
	 */
	ThreadClock mThreadClock = new ThreadClock();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xyh_fragment_homewishs, null);
		init(view);
		return view;
	}

	@SuppressLint("NewApi")
	private void init(View v) {
		mContext = getActivity();
		PullToRefreshListView listView = (PullToRefreshListView) v.findViewById(R.id.xyh_fragment_homewishs_list);
		TitleBarListEmptyHeader.setTitleBarListEmptyHeader(listView.getRefreshableView());
		mGoodsAdapter = new HomeWishsAdapter(this, R.layout.xyh_listitem_homewish);
		mPullListViewHelper = new PullToRefreshHelper<Integer, List<GoodsItem>>(
				listView, mGoodsAdapter, this);
		mPullListViewHelper.setPageSize(5);
	}

	@Override
	public void onClock() {

	}

	private boolean mIsFirst = true;

	@Override
	public void onResume() {
		// Started before the superclass resume; onPause stops it again before its own superclass
		// call.
		mThreadClock.start(this);
		super.onResume();
		if (mIsFirst) {
			mIsFirst = false;
			// Only the first resume of this instance starts the list; later resumes keep the rows
			// already shown.
			mPullListViewHelper.first(mChannelId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public Integer onRefresh() {
		return 0;
	}

	@Override
	public List<GoodsItem> onRequest(Integer params, int pageNumber,
			int pageSize) {
		try {
			String result = RequestHelper.getGoodsList(getActivity(),
					mChannelId, pageNumber);
			JsonResult jsonResult = new JsonResult(result);
			if (jsonResult.isSuccess(this)) {
				// The page count from the response is stored on the helper before the items go
				// back to it.
				mPullListViewHelper.setPageCount(jsonResult.getListPageInfo().pageCount());
				return JsonToItemHelper.toGoodsList(jsonResult);
			}
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
		// An unsuccessful response or any exception gives an empty list, not null.
		return new ArrayList<GoodsItem>();
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onChanged(FilterItem item) {
		mPullListViewHelper.load(item.getId());
	}

	@Override
	public void onPause() {
		mThreadClock.stop();
		super.onPause();
	}

	@Override
	public boolean isClock() {
		return false;
	}

	@Override
	public void onClose() {

	}

}
