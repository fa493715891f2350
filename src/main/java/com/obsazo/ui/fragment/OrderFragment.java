/*
 * Shows the logged-in user's orders in a pull-to-refresh list, filtered by a title-bar
 * FilterWidget whose choices depend on isStar. When the network is connected, each page comes from
 * the server and every order is written to the local OrderDBAdapter store under its id and the
 * login id. When it is not, the page is read from that store with a status condition for the
 * chosen filter. The first onResume shows stored rows at once and then asks the helper for the
 * server list. For users who are not stars, a worker thread posts SF.What.CLOCK once a second
 * until the view is destroyed.
 */
package com.obsazo.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.SF;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.android.R;
import com.obsazo.db.OrderDBAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.adapter.OrderAdapter;
import com.obsazo.ui.model.FilterItem;
import com.obsazo.ui.model.OrderItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.FilterWidget;
import com.obsazo.widget.TitleBarListEmptyHeader;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.app.ViewHelper;
import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.Logggz;

public class OrderFragment extends BaseFragment implements Runnable,
		FilterWidget.OnChangedListener, PullToRefreshHelper.OnChangedListener<Integer, List<OrderItem>> {
	/**
	 * Cleared by onResume after its first run; onCreateView sets it only when a login exists.
	 */
	private boolean mIsFirst = true;

	private PullToRefreshHelper<Integer, List<OrderItem>> mPullListViewHelper;
	private OrderAdapter mOrderAdapter;
	private FilterWidget mFilterWidget;
	private TextView order_buygoods;

	/**
	 * Local order store, created only when a user is logged in.
	 */
	private OrderDBAdapter mDal;

	private UserItem mUserItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mUserItem = GlobalCurrentData.getLogin();
		// Without a login, init is skipped and this stays false, so onResume never reaches the
		// helper or the filter widget.
		mIsFirst = mUserItem != null;
		View v = inflater.inflate(R.layout.order, null);
		if (mUserItem != null) {
			mDal = OrderDBAdapter.getInstance(getActivity());
			init(v);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mIsFirst) {
			mIsFirst = false;
			// Stored rows are shown first, so the list is filled before the server answers.
			initLocalDataShow();
			mPullListViewHelper
					.first(mFilterWidget.getSelectedItem().getId());
		}
	}

	private void init(View v) {
		try {
			setTitleBar(v, R.id.order_titlebar);
			getTitleBar().getButtonLeft().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							((AppsHomeActivity) getActivity()).showMenu();
						}
					});
			List<FilterItem> lstItem = new ArrayList<FilterItem>();
			// Star users get three filter choices; all other users get four.
			if (mUserItem.isStar()) {

				lstItem.add(new FilterItem(OrderAdapter.ORDERFILTER_STAR_ALL, getString(R.string.filter_order_star_all)));
				lstItem.add(new FilterItem(OrderAdapter.ORDERFILTER_STAR_DAIEXE, getString(R.string.filter_order_star_daiexe)));
				lstItem.add(new FilterItem(OrderAdapter.ORDERFILTER_STAR_FINISH, getString(R.string.filter_order_star_finish)));

				mFilterWidget = new FilterWidget(getActivity(), lstItem);
			} else {

				lstItem.add(new FilterItem(OrderAdapter.ORDERFILTER_FANS_ALL, getString(R.string.filter_order_fans_all)));
				lstItem.add(new FilterItem(OrderAdapter.ORDERFILTER_FANS_DAIPAY, getString(R.string.filter_order_fans_daipay)));
				lstItem.add(new FilterItem(OrderAdapter.ORDERFILTER_FANS_RUNING, getString(R.string.filter_order_fans_runing)));
				lstItem.add(new FilterItem(OrderAdapter.ORDERFILTER_FANS_FINISH, getString(R.string.filter_order_fans_finish)));

				mFilterWidget = new FilterWidget(getActivity(), lstItem);
			}
			mFilterWidget.setShowAnchor(getTitleBar());
			mFilterWidget.setOnChangedLIstener(this);
			getTitleBar().setCustomView(mFilterWidget.getTitleView());

			order_buygoods = (TextView) v.findViewById(R.id.order_buygoods);

			PullToRefreshListView listView = (PullToRefreshListView) v
					.findViewById(R.id.order_list);
			TitleBarListEmptyHeader.setTitleBarListEmptyHeader(listView
					.getRefreshableView());
			mOrderAdapter = new OrderAdapter(this, R.layout.order_item);
			mPullListViewHelper = new PullToRefreshHelper<Integer, List<OrderItem>>(
					listView, mOrderAdapter, this);
			mPullListViewHelper.setTitleBar(getTitleBar());
			// Only users who are not stars get the ticker thread. The flag is cleared first, so
			// its loop keeps running.
			if (!mUserItem.isStar()) {
				mIsStop = false;
				new Thread(this).start();
			}

		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
	}

	@Override
	public Integer onRefresh() {
		// A pull-down refresh uses the filter id selected at that moment.
		return mFilterWidget.getSelectedItem().getId();
	}

	@Override
	public List<OrderItem> onRequest(Integer param, int pageNumber,
			int pageSize) {
		List<OrderItem> list;
		// The network state decides between a server request and a read from the local store.
		if (GlobalApplication.getInstance().getNetworkState().connected()) {
			try {
				String result = RequestHelper.getOrderList(getActivity(),
						mFilterWidget.getSelectedItem().getId(), pageNumber);
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(this)) {
					mPullListViewHelper.setPageCount(jsonResult
							.getListPageInfo().pageCount());
					list = JsonToItemHelper.toOrderList(jsonResult);
					// One Where is reused for every order: setParam with that order's id, then
					// addParam with the login id.
					Where where = new Where();
					for (int i = 0; i < list.size(); i++) {
						OrderItem item = list.get(i);
						where.setParam(new Param("id", item.id));
						where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
						mDal.existsUpdateOrInsert(item, where);
					}
				} else {
					list = new ArrayList<OrderItem>();
				}
			} catch (Exception ex) {
				// A failure shows a toast and gives the helper an empty list.
				ToastShow.printStackTrace(getActivity(), ex);
				list = new ArrayList<OrderItem>();
			}
		} else {
			// Reads the same page from local storage; this can be null if that query throws.
			list = getLocalData(pageNumber, pageSize);
		}
		return list;
	}

	@Override
	public void onFinish() {
		if (!mUserItem.isStar()) {
			// Only users who are not stars see the buy-goods hint: it is visible when the adapter
			// has 0 rows and hidden from 1 row up.
			ViewHelper.setVisibility(order_buygoods, mOrderAdapter.getCount() >= 1 ? false
					: true);
		}
	}

	@Override
	public void onChanged(FilterItem item) {
		mPullListViewHelper.load(item.getId());
	}

	/**
	 * Written on the UI thread by onDestroyView and read by the worker loop; volatile makes that
	 * write visible to the loop.
	 */
	private volatile boolean mIsStop;
	/**
	 * SF.What.CLOCK is posted by run() on a worker thread, and the list refresh happens here on the
	 * Handler's thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SF.What.CLOCK: // refresh the order list
				mOrderAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	// Refreshes the list once a second until the view is destroyed
	@Override
	public void run() {
		try {
			// The do-while posts at least one refresh before the flag is checked. After mIsStop is
			// set, the loop ends once its current sleep is over.
			do {
				mHandler.sendMessage(
						mHandler.obtainMessage(SF.What.CLOCK));
				Thread.sleep(1000);
			} while (!mIsStop);
		} catch (InterruptedException e) {
			Logggz.printStackTrace(e);
		}
	}

	@Override
	public void onDestroyView() {
		// Set before the superclass call so the worker stops posting refreshes for a view that is
		// going away.
		mIsStop = true;
		super.onDestroyView();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			// A RESULT_OK for request code 1025 reloads the list with the current filter.
			case 1025:
				mPullListViewHelper.load(mFilterWidget.getSelectedItem().getId());
				break;
			}
		}
	}

	/**
	 * The "all" filters match no case, so only the userId condition applies. Finished orders match
	 * an inclusive range from STATUS_SHIPPED to STATUS_FINISH. The pager is zero-based, so page 1
	 * with size 10 becomes setPager(10, 0). Returns null, not an empty list, when the query
	 * throws.
	 */
	private List<OrderItem> getLocalData(int pageNumber, int pageSize) {
		try {
			Where where = new Where();
			if (mUserItem.isStar()) {
				switch (mFilterWidget.getSelectedItem().getId()) {
				case OrderAdapter.ORDERFILTER_STAR_DAIEXE:
					where.setParam(new Param("orderStatusId", Integer.valueOf(OrderItem.Status.STATUS_PAYMENT)));
					break;
				case OrderAdapter.ORDERFILTER_STAR_FINISH:
					where.addParam(new Param("orderStatusId", ">=", Integer.valueOf(OrderItem.Status.STATUS_SHIPPED)));
					where.addParam(new Param("orderStatusId", "<=", Integer.valueOf(OrderItem.Status.STATUS_FINISH)));
					break;
				}
			} else {
				switch (mFilterWidget.getSelectedItem().getId()) {
				case OrderAdapter.ORDERFILTER_FANS_DAIPAY:
					where.setParam(new Param("orderStatusId", Integer.valueOf(OrderItem.Status.STATUS_CREATE)));
					break;
				case OrderAdapter.ORDERFILTER_FANS_RUNING:
					where.setParam(new Param("orderStatusId", Integer.valueOf(OrderItem.Status.STATUS_PAYMENT)));
					break;
				case OrderAdapter.ORDERFILTER_FANS_FINISH:
					where.addParam(new Param("orderStatusId", ">=", Integer.valueOf(OrderItem.Status.STATUS_SHIPPED)));
					where.addParam(new Param("orderStatusId", "<=", Integer.valueOf(OrderItem.Status.STATUS_FINISH)));
					break;
				}
			}
			where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
			where.setPager(pageSize, pageNumber - 1);
			return mDal.select(where);
		} catch (final Exception ex) {
			Logggz.printStackTrace(ex);
		}
		return null;
	}

	private void initLocalDataShow() {
		// Loads page 1 at the helper's page size, and replaces the adapter rows only when the
		// query did not fail.
		List<OrderItem> lstItem = getLocalData(1, mPullListViewHelper.getPageSize());
		if (lstItem != null) {
			mOrderAdapter.getItemList().clear();
			mOrderAdapter.getItemList().addAll(lstItem);
			mOrderAdapter.notifyDataSetChanged();
		}
	}

}
