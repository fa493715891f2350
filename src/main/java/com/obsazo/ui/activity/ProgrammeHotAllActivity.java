/*
 * Shows a paged list of programmes and keeps its rows refreshed while the screen is visible.
 * PullToRefreshHelper calls onRequest for each page. onRequest fetches that page, parses the
 * "main" array and reports page and item counts back to the helper. It returns an empty list when
 * offline, on an unsuccessful result or on any exception. The ThreadClock starts in onResume and
 * stops in onPause. Its onClock ticks go through mHandler to the adapter, and isClock reports
 * whether the adapter holds any rows.
 */
package com.obsazo.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalApplication;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.adapter.Home111Adapter;
import com.obsazo.ui.model.Home111Item;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.ThreadClock;

public class ProgrammeHotAllActivity extends BasePullToRefreshListActivity
		implements PullToRefreshHelper.OnChangedListener<String, List<Home111Item>>,
		ThreadClock.RunnableClock
{
	private PullToRefreshHelper<String, List<Home111Item>> mPullListViewHelper;
	private Home111Adapter mHome111Adapter;
	/**
	 * Stays true until the first onResume, so the initial first("") load runs once per activity
	 * instance rather than on every resume.
	 */
	private boolean mIsFirst;
	private UserCommon mUserCommon;
	private ThreadClock mThreadClock;


	public ProgrammeHotAllActivity()
	{
		super();
		mIsFirst = true;
		mUserCommon = new UserCommon();
		mThreadClock = new ThreadClock();
	}

	@Override
	protected int getContentViewId()
	{
		return R.layout.xyh_activity_programme;
	}

	@Override
	protected void onInitView()
	{
		// The local shadows the field and is copied into it, because isClock and mHandler read the
		// field.
		Home111Adapter mHome111Adapter = new Home111Adapter(this, R.layout.xyh_listitem_home111);
		this.mHome111Adapter = mHome111Adapter;
		
		View header = LayoutInflater.from(this).inflate(R.layout.list_header_empty_small, null);
		getPullToRefreshList().getRefreshableView().addHeaderView(header);
		
		mPullListViewHelper = new PullToRefreshHelper<String, List<Home111Item>>(getPullToRefreshList(), mHome111Adapter, this);
		mPullListViewHelper.setTitleBar(getTitleBar());
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Start here and stop in onPause keep clock ticks limited to the time the activity is in
		// the foreground.
		mThreadClock.start(this);

		if (mIsFirst) {
			mIsFirst = false;
			mPullListViewHelper.first("");
		}
		// A login change since the last check reloads the list with the same empty key used for
		// the first load.
		if (mUserCommon.isLoginChanged()) {
			mPullListViewHelper.load("");
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		mThreadClock.stop();
	}



	@Override
	public List<Home111Item> onRequest(String data, int page, int pageSize)
	{
		List<Home111Item> items;
		// Offline requests return an empty list without touching the network or the page counts.
		if (GlobalApplication.getInstance().getNetworkState().connected()) {
			try {
				String result = RequestHelper.getAllPrograms(this,page);
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(this)) {
					// Page and item counts are pushed to the helper only on success, so a failed
					// page leaves the previous counts in place.
					items = JsonToItemHelper.fromJson(jsonResult.getDataJson().getString("main"), new TypeToken<List<Home111Item>>() {
					}.getType());
					JsonResult.PageInfo pageInfo = jsonResult.getListPageInfo();
					mPullListViewHelper.setPageCount(pageInfo.pageCount());
					mPullListViewHelper.setItemCount(pageInfo.itemCount());
				}
				else {
					items = new ArrayList<Home111Item>();
				}
			}
			catch (Exception e) {
				ToastShow.printStackTrace(this, e);
				items = new ArrayList<Home111Item>();
			}
		}
		else {
			items = new ArrayList<Home111Item>();
		}
		
		return items;
	}
	
	@Override
	public String onRefresh()
	{
		return null;
	}

	@Override
	public void onFinish()
	{
		
	}

	@Override
	public void onClock()
	{
		// The clock callback only posts a message. The adapter refresh then runs in mHandler on
		// the thread that built the activity, not inside the clock callback.
		mHandler.sendMessage(mHandler.obtainMessage());
		
	}

	@Override
	public void onClose()
	{

	}

	@Override
	public boolean isClock()
	{
		return this.mHome111Adapter.getCount() > 0;
	}


	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			mHome111Adapter.notifyDataSetChangedByUpdateTimer();
		}
	};
}
