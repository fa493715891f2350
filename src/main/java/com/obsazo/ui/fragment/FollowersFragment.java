/*
 * Shows the logged-in user's followers in a pull-to-refresh list, acting as the request listener
 * of a PullToRefreshHelper that fills a UfansAdapter. On the first resume the cached first page is
 * read from UfansDBAdapter and shown at once, then the helper's first("") call starts the network
 * load. Online, each page is fetched by number, its page count is handed back to the helper and
 * every item is upserted under the current login id; offline, pages come from that local table
 * instead.
 */
package com.obsazo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.android.R;
import com.obsazo.db.UfansDBAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.adapter.UfansAdapter;
import com.obsazo.ui.model.UfansItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.TitleBarListEmptyHeader;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.Logggz;

public class FollowersFragment extends BaseFragment implements PullToRefreshHelper.OnChangedListener<String, List<UfansItem>>
{
	private PullToRefreshHelper<String, List<UserItem>> mPullListViewHelper;
	private UfansAdapter mUfansAdapter;
	/**
	 * Local follower store; set in onCreateView right after initView, so it exists before onResume
	 * reads from it.
	 */
	private UfansDBAdapter mDal;
	/**
	 * Guards the one-time cache display and first load, since onResume runs on every return to the
	 * fragment.
	 */
	private boolean mIsFirst = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.followers, null);
		initView(v);
		mDal = UfansDBAdapter.getInstance(getActivity());
		return v;
	}
	
	private void initView(View v)
	{
		setTitleBar(v, R.id.followers_titlebar);
		getTitleBar().getButtonLeft().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((AppsHomeActivity)getActivity()).showMenu();
			}
		});
		
		PullToRefreshListView listView = (PullToRefreshListView)v.findViewById(R.id.followers_list);
		TitleBarListEmptyHeader.setTitleBarListEmptyHeader(listView.getRefreshableView());
		
		mUfansAdapter = new UfansAdapter(this, R.layout.followers__fans_item);
		mPullListViewHelper = new PullToRefreshHelper<String, List<UserItem>>(listView, mUfansAdapter, this);
		mPullListViewHelper.setTitleBar(getTitleBar());
	}
	 
	@Override
	public void onResume() 
	{
		super.onResume();
		if (mIsFirst)
		{
			mIsFirst = false;
			initLocalDataShow();
			// The cached rows are already on screen before this first request starts.
			mPullListViewHelper.first("");
		}
	}

	@Override
	public String onRefresh()
	{
		return "";
	}

	@Override
	public List<UfansItem> onRequest(String param, int pageNumber, int pageSize)
	{
		List<UfansItem> list = null;
		if (GlobalApplication.getInstance().getNetworkState().connected())
		{
			try
			{
				String result = RequestHelper.getFollowers(getActivity(), pageNumber);
				JsonResult jsonResult = new JsonResult(result);
				// A non-success response falls past this block to the empty list below; a thrown
				// exception also ends there, after a toast.
				if (jsonResult.isSuccess(this))
				{
					mPullListViewHelper.setPageCount(jsonResult.getListPageInfo().pageCount());
					list = JsonToItemHelper.toFansList(jsonResult);
					
					// Cache errors are only logged; the fetched page is still returned so the list
					// shows it.
					try
					{
						//INSERT OR UPDATE
						Where where = new Where();
						for (int i = 0; i < list.size(); i++)
						{
							UfansItem item = list.get(i);
							where.setParam(new Param("id", item.id));
							where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
							// Each row is matched on the follower id together with the login id.
							mDal.existsUpdateOrInsert(item, where);
						}
						return list;
					}
					catch (Exception ex)
					{
						Logggz.printStackTrace(ex);
						return list;
					}
				}
			}
			catch (Exception e)
			{
				ToastShow.printStackTrace(getActivity(), e);
			}
			list = new ArrayList<UfansItem>();
		}
		else
		{
			// Offline, the same page is read from the cache; this can be null if the read failed.
			list = getLocalData(pageNumber, pageSize);
		}
		return list;
	}

	@Override
	public void onFinish()
	{
		
	}
	
	private List<UfansItem> getLocalData(int pageNumber, int pageSize)
	{
		List<UfansItem> list = null;
		try
		{
			Where where = new Where();
			where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
			where.setPager(pageSize, pageNumber - 1);
			list = mDal.select(where);
		}
		catch (Exception ex)
		{
			Logggz.printStackTrace(ex);
		}
		return list;
	}
	
	private void initLocalDataShow()
	{
		List<UfansItem> lstItem = getLocalData(1, mPullListViewHelper.getPageSize());
		// A failed cache read returns null and leaves the adapter contents as they were.
		if (null != lstItem)
		{
			mUfansAdapter.getItemList().clear();
			mUfansAdapter.getItemList().addAll(lstItem);
			mUfansAdapter.notifyDataSetChanged();
		}
	}

}
