/*
 * Searches the star list by the text typed into the search box and shows the results in a
 * three-column pull-to-refresh grid of 12 items per page. Every text change stores the keywords
 * and asks the PullToRefreshHelper to load, and the helper calls onRequest for each page. When the
 * network is connected, rows come from the server and are upserted into the star cache. When it is
 * not, a paged local query matches the nick against the keywords. On the first resume the cached
 * first page is shown before the network load begins.
 */
package com.obsazo.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.android.R;
import com.obsazo.db.UstarDBAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.adapter.WishUstarAdapter;
import com.obsazo.ui.model.UserItem;
import com.obsazo.ui.model.UstarItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.AppCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class WishUstarFragment extends BaseFragment implements TextWatcher,
		PullToRefreshHelper.OnChangedListener<String, List<UstarItem>> {

	private PullToRefreshHelper<String, List<UserItem>> mPullListViewHelper;

	private AutoCompleteTextView mSearchText;
	private PullToRefreshGridView mListView;
	private WishUstarAdapter mAdapter;
	private UstarDBAdapter mDal;

	/**
	 * This flag makes onResume show the cache and start the first load only once per fragment
	 * instance.
	 */
	private boolean mIsFirst = true;
	/**
	 * The keywords start empty, so the first load and the cached first page are unfiltered.
	 */
	private String mKeyWords = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.wishustar, null);
		mDal = UstarDBAdapter.getInstance(getActivity());

		init(v);

		return v;
	}

	private void init(View v) {
		setTitleBar(v, R.id.wishustar_titlebar);
		getTitleBar().getButtonLeft().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((AppsHomeActivity) getActivity()).showMenu();
					}
				});

		mSearchText = (AutoCompleteTextView) v
				.findViewById(R.id.wishustar_search);
		mSearchText.addTextChangedListener(this);

		mListView = (PullToRefreshGridView) v.findViewById(R.id.wishustar_list);

		GridView gridview = mListView.getRefreshableView();
		// Three stretched columns pair with the page size of 12 set below, four rows per page.
		gridview.setNumColumns(3);
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		mAdapter = new WishUstarAdapter(this, R.layout.wishustar_item);
		mPullListViewHelper = new PullToRefreshHelper<String, List<UserItem>>(
				mListView, mAdapter, this);
		mPullListViewHelper.setPageSize(12);
		mPullListViewHelper.setTitleBar(getTitleBar());
	}

	@Override
	public void onResume() {
		super.onResume();
		// This block shows the first cached page at once, then asks the helper for its first load
		// with the current keywords.
		if (mIsFirst) {
			mIsFirst = false;
			initLocalDataShow();
			mPullListViewHelper.first(mKeyWords);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The assignment comes before the load, so onRefresh and getLocalData see the new text; s
		// + "" turns the CharSequence into a String.
		mPullListViewHelper.load(mKeyWords = s + "");
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public String onRefresh() {
		// A pull-to-refresh repeats the search with the last typed keywords.
		return mKeyWords;
	}

	@Override
	public List<UstarItem> onRequest(String params, int pageNumber, int pageSize) {
		List<UstarItem> list;
		// The network state decides the source. When online but the request fails or the reply is
		// not a success, the result is an empty list with no cache fallback; the cache is used
		// only while offline.
		if (GlobalApplication.getInstance().getNetworkState().connected()) {
			try {
				String result = RequestHelper.getStarList(getActivity(),
						params, pageNumber);
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(this)) {
					list = JsonToItemHelper.toStarList(jsonResult);
					try {
						Where where = new Where();

						for (int i = 0; i < list.size(); i++) {
							UstarItem item = list.get(i);
							where.setParam(new Param("id", item.id));
							where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
							mDal.existsUpdateOrInsert(item, where);
						}
					} catch (Exception ex) {
						Logggz.printStackTrace(ex);
					}
					return list;
				}
			} catch (Exception e) {
				ToastShow.printStackTrace(getActivity(), e);
			}
			list = new ArrayList<UstarItem>();
		} else {
			// offline: serve the cached stars
			list = getLocalData(pageNumber, pageSize);
		}
		return list;
	}

	@Override
	public void onFinish() {
	}

	private List<UstarItem> getLocalData(int pageNumber, int pageSize) {
		List<UstarItem> list;
		try {
			Where where = new Where();
			// A blank keyword adds no nick filter, so all of the login's cached stars are paged;
			// e.g. "an" matches nicks containing "an".
			if (!StringUtil.isNullOrWhiteSpace(mKeyWords)) {
				where.addParam(new Param("nick", "LIKE", "%" + mKeyWords + "%"));
			}
			where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
			where.setPager(pageSize, pageNumber - 1);
			// Page numbers start at 1 here, as initLocalDataShow passes 1, so setPager receives
			// pageNumber - 1 as the page index.
			list = mDal.select(where);
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
			// Null, not an empty list, marks a failed query; initLocalDataShow checks for it and
			// keeps the adapter unchanged.
			list = null;
		}
		return list;
	}

	private void initLocalDataShow() {
		List<UstarItem> lstItem = getLocalData(1, mPullListViewHelper
				.getPageSize());
		if (lstItem == null) {
			return;
		}
		mAdapter.getItemList().clear();
		mAdapter.getItemList().addAll(lstItem);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroyView() {
		// Hiding the soft keyboard is best effort; any exception is ignored so the view is still
		// destroyed.
		try {
			AppCommon.hideSoftInput(mSearchText);
		} catch (Exception e) {
		}
		super.onDestroyView();
	}
}
