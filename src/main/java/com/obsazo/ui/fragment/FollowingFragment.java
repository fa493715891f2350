/*
 * Lists the stars the logged-in user follows through a PullToRefreshHelper and a UstarAdapter. The
 * first resume shows the cached first page from UstarDBAdapter, then starts the network load;
 * online pages are fetched, upserted under the login id and returned, while offline pages come
 * from the cache, limited to rows with isInterest 1. An underlined link and the title bar's right
 * button both open UstarActivity, and when it returns RESULT_OK the list drops stars no longer
 * followed. The link's visibility is updated after each load from whether the list is empty.
 */
package com.obsazo.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.android.R;
import com.obsazo.db.UstarDBAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.UstarActivity;
import com.obsazo.ui.adapter.UstarAdapter;
import com.obsazo.ui.model.UserItem;
import com.obsazo.ui.model.UstarItem;
import com.obsazo.widget.TitleBarListEmptyHeader;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.app.ViewHelper;
import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.Logggz;

public class FollowingFragment extends BaseFragment implements PullToRefreshHelper.OnChangedListener<String, List<UstarItem>>
{
	private PullToRefreshHelper<String, List<UserItem>> mPullListViewHelper;
	private UstarAdapter mUstarAdapter;
	private UstarDBAdapter mDal;
	/**
	 * Underlined prompt that opens UstarActivity; onFinish sets its visibility.
	 */
	private TextView following_followustar;
	/**
	 * Makes the cache display and first request happen once per fragment instance, not on every
	 * resume.
	 */
	private boolean mIsFirst = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.following, null);
		initView(v);
		mDal = UstarDBAdapter.getInstance(getActivity());
		return v;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		if (mIsFirst)
		{
			mIsFirst = false;
			initLocalDataShow();
			// Cached rows are shown before this first network request begins.
			mPullListViewHelper.first("");
		}
	}
	
	private void initView(View v)
	{
		setTitleBar(v, R.id.following_titlebar);
		getTitleBar().getButtonLeft().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((AppsHomeActivity)getActivity()).showMenu();
			}
		});
		
		following_followustar = (TextView)v.findViewById(R.id.following_followustar);
		following_followustar.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		following_followustar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The link uses request code 0 and the right button 1; onActivityResult below
				// handles both codes the same way.
				IntentCommon.startForResult(FollowingFragment.this, UstarActivity.class, 0);
			}
		});
		
		getTitleBar().getButtonRight().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				IntentCommon.startForResult(FollowingFragment.this, UstarActivity.class, 1);
			}
		});
		
		PullToRefreshListView listView = (PullToRefreshListView)v.findViewById(R.id.following_list);
		TitleBarListEmptyHeader.setTitleBarListEmptyHeader(listView.getRefreshableView());
		
		mUstarAdapter = new UstarAdapter(getActivity(), R.layout.following__star_item);
		mPullListViewHelper = new PullToRefreshHelper<String, List<UserItem>>(listView, mUstarAdapter, this);
		mPullListViewHelper.setTitleBar(getTitleBar());
	}

	@Override
	public String onRefresh()
	{
		return "";
	}

	@Override
	public List<UstarItem> onRequest(String param, int pageNumber, int pageSize)
	{
		List<UstarItem> list = null;
		if (GlobalApplication.getInstance().getNetworkState().connected())
		{
			try
			{
				String result = RequestHelper.getFollowing(getActivity(), pageNumber);
				JsonResult jsonResult = new JsonResult(result);
				// A failed response or any exception ends in an empty list, not in the cached
				// page.
				if (jsonResult.isSuccess(this))
				{
					// The server's page count is passed back so the helper knows how many pages
					// can be loaded.
					mPullListViewHelper.setPageCount(jsonResult.getListPageInfo().pageCount());
					list = JsonToItemHelper.toStarList(jsonResult);
					
					try
					{
						//INSERT OR UPDATE
						Where where = new Where();
						for (int i = 0; i < list.size(); i++)
						{
							UstarItem item = list.get(i);
							where.setParam(new Param("id", item.id));
							where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
							// Upsert is matched on star id plus login id; a cache error is only
							// logged and the fetched page is still returned.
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
			list = new ArrayList<UstarItem>();
		}
		else
		{
			// Offline, the page comes from the cache and may be null if the query threw.
			list = getLocalData(pageNumber, pageSize);
		}
		return list;
	}

	@Override
	public void onFinish()
	{
		// Runs after a load; the prompt's visibility follows whether the adapter holds no items.
		ViewHelper.setVisibility(following_followustar, mUstarAdapter.getCount() < 1);
	}
	
	private List<UstarItem> getLocalData(int pageNumber, int pageSize)
	{
		List<UstarItem> list = null;
		try
		{
			Where where = new Where();
			where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
			where.addParam(new Param("isInterest", 1));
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
		List<UstarItem> lstItem = getLocalData(1, mPullListViewHelper.getPageSize());
		// A failed cache read leaves the adapter unchanged.
		if (null != lstItem)
		{
			mUstarAdapter.getItemList().clear();
			mUstarAdapter.getItemList().addAll(lstItem);
			mUstarAdapter.notifyDataSetChanged();
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A cancelled result leaves the list as it is.
    	if (Activity.RESULT_OK == resultCode)
    	{
    		// Drop stars that are no longer followed
    		List<UstarItem> lstItem = mUstarAdapter.getItemList();
			for (int i = 0; i < lstItem.size(); i++)
			{
				UstarItem item = lstItem.get(i);
    			if (!item.isFollowed())
    			{
    				// After a removal the next item shifts into index i, so i steps back to check
    				// it: for [A unfollowed, B], A is removed at 0, i becomes -1, the loop raises
    				// it to 0 and B is checked.
    				lstItem.remove(i);
    				i--;
    			}
			}
    		// The adapter's list was edited in place, so the adapter is told to redraw; only
    		// followed stars remain.
    		mUstarAdapter.notifyDataSetInvalidated();
    	}
    }

}
