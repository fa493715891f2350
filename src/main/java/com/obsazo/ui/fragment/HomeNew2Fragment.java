/*
 * Builds the home screen: a pull-to-refresh waterfall list whose header views come from the home
 * page response, topped by an auto-advancing banner pager. onCreateView wires the views and
 * requests page 1 of the home page; RequestHomeCallback turns "main" entries into clickable header
 * views and "items" into a HomePageAdapter. Banners load on the first onResume and whenever the
 * static mHasRefreshBanner flag is set. onClock, the callback handed to mThreadClock between
 * onResume and onPause, posts messages to mHandler to advance the banner, reload it and query
 * daily coins. Tapping a banner runs BannerSingleOnLiveAsyncTask, which opens a web page, a live
 * room or an ended-programme screen, or drops a stale banner.
 */
package com.obsazo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.XingyuanViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.SF;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.MelviriaWorkTaskMessage;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.helper.LiveJsonToItemHelper;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.activity.VideoPlayerActivity;
import com.obsazo.live.ui.adapter.HomePageAdapter;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.net.item.RspQuerydaycoinsItem;
import com.obsazo.ui.BaseWebPageActivity;
import com.obsazo.ui.activity.PreviewActivity;
import com.obsazo.ui.activity.ProgrammeEndedActivity;
import com.obsazo.ui.adapter.GoodsBannerAdapter;
import com.obsazo.ui.adapter.ViewPagerAdapter;
import com.obsazo.ui.model.BannerItem;
import com.obsazo.ui.model.Home111Item;
import com.obsazo.ui.model.HomeEpgItem;
import com.obsazo.ui.model.HomePageItem;
import com.obsazo.ui.model.ViewItem;
import com.obsazo.waterfall.PLA_AdapterView;
import com.obsazo.waterfall.XListView;
import com.obsazo.widget.DialogHelper;
import com.ixsatro.streamingplayer.PlayerLiveActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.ReWorkUtil;
import mobi.melviria.common.util.ThreadClock;
import mobi.melviria.common.widget.BinnerNaviView;

/**
 * 首页界面
 * 
 */
@SuppressLint("NewApi")
public class HomeNew2Fragment extends BaseFragment implements View.OnClickListener,ThreadClock.RunnableClock, XListView.IXListViewListener {
	static Logggz mLogggz = new Logggz(HomeNew2Fragment.class);

	private Activity mHomeActivity;

	private DisplayHelper mDisplayHelper;

	private View mContentView;

	private XListView mListView = null;

	private static final int WHAT_XX_SHOW_PROGRESSBAR = 600111;
	private static final int WHAT_XXXXXX = 60000004;
	private static final int WHAT_XX_HIDE_PROGRESSBAR = 600112;

	// 横幅广告的adapter
	private GoodsBannerAdapter mBannerAdapter;
	private ViewPagerAdapter mViewPagerAdapter;

	private XingyuanViewPager mViewBannerPager;
	private BinnerNaviView mBinnerNaviView;

	private View mBinnerView;

	/**
	 * Time of the last banner touch, banner rebuild or auto-scroll; onClock compares the time
	 * elapsed since then with the current banner's duration.
	 */
	private long mPreviousTimeMillis;
	
	/**
	 * Told of each banner load success and failure; after a failure, a positive delayMilis()
	 * decides when the reload flag is raised again.
	 */
	private ReWorkUtil mReWorkDelayUtil = new ReWorkUtil();
	
	/**
	 * Static so markRefreshBanner can raise it without an instance; onResume and onClock read it,
	 * and loadNewestBanner clears it before each request.
	 */
	private static boolean mHasRefreshBanner;
	
	private static final int RELOAD_BANNER = 4826;
	private static final int WHAT_UPDATE_HEADER_HOMEEPG =46630374;
	private static final int WHAT_UPDATE_HEADER_HOME111 =46630111;
	
	private static final int RELOAD_SHOWCIONS = 4827;

	/**
	 * Parsed from the "items" list of the home page response and handed to HomePageAdapter.
	 */
	private ArrayList<HomePageItem> mHomeWaterList = null;
	/**
	 * Parsed from the "main" list; each entry becomes one list header view, and click listeners
	 * read it at click time.
	 */
	private ArrayList<HomePageItem> mHeaderList = null;

	private HomePageAdapter mAdapter = null;
	
	
	/**
	 * Resets the auto-scroll timer on any touch so a banner stays up for its full duration after
	 * the user interacts; returning false leaves the gesture to the pager.
	 */
	private View.OnTouchListener mBannerOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mPreviousTimeMillis = System.currentTimeMillis();
			return false;
		}
	};
	
	/**
	 * Banner taps pass both the banner id and its live id, because the task needs the live id to
	 * remove a stale banner.
	 */
	private GoodsBannerAdapter.OnLiveTypeOnClickListener mOnLiveTypeOnClickListener = new GoodsBannerAdapter.OnLiveTypeOnClickListener() {
		
		@Override
		public void onClick(BannerItem item) {
			new BannerSingleOnLiveAsyncTask(item.getId(), item.getLiveId()).execute();
		}
	};
	
	/**
	 * Created without a looper, so it runs messages on the thread that built the fragment; onClock
	 * posts here instead of touching views itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SF.What.SCROLL://横幅翻到下一页
				// Wraps to the first page after the last; with 3 banners on index 2, (2 + 1) % 3
				// gives 0.
				mViewBannerPager.setCurrentItem((mViewBannerPager.getCurrentItem() + 1)
						% mBannerAdapter.getItemList().size());
				break;
			case SF.What.HIDE://隐藏横幅
				mBinnerView.setVisibility(View.GONE);
				// A 1-pixel-wide pager is the collapsed form, the same one updateBannerShowOrHide
				// uses for an empty list.
				mViewBannerPager.setLayoutParams(new RelativeLayout.LayoutParams(1,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				break;
			case RELOAD_BANNER:
				loadNewestBanner();
				break;
			case RELOAD_SHOWCIONS:
				// Fires at most once per resume: onResume stamps the time, and the first tick more
				// than 3 seconds later with a logged-in user zeroes the stamp and starts the
				// query. Resumed at t, ticks at t+1s and t+2s do nothing and a tick after t+3s
				// runs it.
				if (mLastonResumeTimestamp != 0
						&& System.currentTimeMillis() - mLastonResumeTimestamp > 3 * 1000
						&& UserCommon.isLogged()) {
					mLastonResumeTimestamp = 0;
					new LoadQuerydaycoinsAsyncTask().execute();
				}
				break;
			case WHAT_UPDATE_HEADER_HOMEEPG:
				try
				{
					@SuppressWarnings("unchecked")
					List<HomeEpgItem> lstHomeEpgItems = (List<HomeEpgItem>)msg.obj;
					if(lstHomeEpgItems==null)
					{
						lstHomeEpgItems = new ArrayList<HomeEpgItem>();
					}
				} 
				catch (Exception ex) {
					Logggz.printStackTrace(ex);
				} 
				break;
			
			case WHAT_UPDATE_HEADER_HOME111:
				try
				{
					@SuppressWarnings("unchecked")
					List<Home111Item> lstHome111Items = (List<Home111Item>)msg.obj;
					if(lstHome111Items==null)
					{
						lstHome111Items = new ArrayList<Home111Item>();
					}
				} 
				catch (Exception ex) {
					Logggz.printStackTrace(ex);
				} 
				break;
				default:
					break;
			}
		};
	};

	private XingyuanViewPager.OnPageChangeListener mOnPageChangeListener = new XingyuanViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
		}

		@Override
		public void onPageScrolled(int index, float arg1, int arg2) {
			// Keeps the page indicator in step with the pager, using the item count and the page
			// being scrolled.
			mBinnerNaviView.setPager(mBannerAdapter.getItemList().size(), index);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	private boolean mIsFirstOnResume = true;
	
	 private ThreadClock mThreadClock = new ThreadClock();

	/**
	 * Returns the inflated layout after wiring the views and asking for page 1 of the home page;
	 * if any step throws, the base fragment's view is returned instead.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mHomeActivity = getActivity();
		try {
			mContentView = inflater.inflate(R.layout.xyh_fragment_homenew2, null);
			
			checkInitView();
			RequestHelper.requestHomePage(getActivity(), 1,
					new RequestHomeCallback());
			return mContentView;

		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * The list, pager and banner adapter are set up only while their fields are null, so their
	 * listeners are attached once; mBinnerView is looked up again on every call.
	 */
	private void checkInitView() {
		mContentView.findViewById(R.id.tv_more_program)
				.setOnClickListener(this);
		
		// 初始化ListView
		if(mDisplayHelper==null)
		{
			mDisplayHelper = new DisplayHelper(mHomeActivity);
		}
	if (mListView == null) {
		mListView = (XListView)mContentView.findViewById(R.id.listview);
	
		// Enables the pull-up footer, which makes the list call onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				Logggz.d("DisCoverFragment", "点击了" + position);
			}
		});
		}
		mBinnerView = mContentView.findViewById(R.id.goods_binner);
		if (mViewBannerPager==null) {
			mViewBannerPager = (XingyuanViewPager) mContentView.findViewById(R.id.goods_binner_pager);
			mViewBannerPager.setOnTouchListener(mBannerOnTouchListener);
			mBinnerNaviView = (BinnerNaviView) mContentView.findViewById(R.id.goods_binner_navi);
		}
		if (mBannerAdapter==null) {
			mBannerAdapter = new GoodsBannerAdapter(mHomeActivity, R.layout.goods_binner_item);
			mBannerAdapter.setOnLiveTypeOnClickListener(mOnLiveTypeOnClickListener );
		}
		// Needs mBannerAdapter and mDisplayHelper, both ensured above; with no items yet it
		// collapses the banner area.
		initBannerDataShow();
	
	
	}

	/**
	 * Records the failure; when the backoff gives a positive delay, the flag is raised after that
	 * delay and the next onClock tick reloads. With a zero delay no retry is scheduled here.
	 */
	private void onBannerLoadError() {
		mReWorkDelayUtil.failure();
		if(mReWorkDelayUtil.delayMilis()>0)
		{
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {//延时后标记重新加载横幅
					mHasRefreshBanner = true;
				}
			}, mReWorkDelayUtil.delayMilis());
		}
	}

	@Override
	public boolean isClock() {
		return true;
	}

	@Override
	public void onClose() {
	}

	/**
	 * Advances only when there are two or more banners and the current banner has been shown
	 * longer than its duration; with a 5000 ms duration and 6000 ms since the last touch or
	 * scroll, a SCROLL message is sent and the timer restarts. The try block keeps a failure here
	 * from skipping the checks below.
	 */
	@Override
	public void onClock() {
		try
		{
			if(mBannerAdapter.getItemList().size()>1)
			{
				BannerItem item = mBannerAdapter.getItemList().get(mViewBannerPager.getCurrentItem());
				if(System.currentTimeMillis()-mPreviousTimeMillis>item.getDuration())
				{
					mPreviousTimeMillis = System.currentTimeMillis();
					mHandler.sendMessage(mHandler.obtainMessage(SF.What.SCROLL));
				}
			}
		}
		catch(Exception ex)
		{
			Logggz.printStackTrace(ex);
		}
		
		if(mHasRefreshBanner)
		{
			mHandler.sendMessage(mHandler.obtainMessage(RELOAD_BANNER));
		}
		// Sent on every tick while the stamp is non-zero; the handler decides whether the 3-second
		// and login conditions hold.
		if(mLastonResumeTimestamp!=0)
		{
			mHandler.sendMessage(mHandler.obtainMessage(RELOAD_SHOWCIONS));
		}
	}

	/**
	 * Handles the banner list: on success saves the server timestamp, refills the adapter's own
	 * list in place, rebuilds the pager and reports success to the backoff; any other result or
	 * exception goes to onBannerLoadError.
	 */
	private class LoadBannerCallback extends BaseResultCallback<String> {

		@Override
		public void success(String result) {
			try
			{
				JsonResult jsonResult = new JsonResult(result);
				if(jsonResult.isSuccess(mHomeActivity))
				{
					MelviriaWorkTaskMessage.saveServerLastBannerTimestamp(mHomeActivity, jsonResult.getListPageInfo().getServerTimestamp());
					List<BannerItem> lstItem = JsonToItemHelper.toBannerList(jsonResult);
					if(mBannerAdapter==null)
					{
						mBannerAdapter = new GoodsBannerAdapter(mHomeActivity, R.layout.goods_binner_item);
						mBannerAdapter.setOnLiveTypeOnClickListener(mOnLiveTypeOnClickListener);
					}
					else
					{
						// Cleared rather than replaced, so the adapter keeps the same list object
						// while the new items are copied in.
						mBannerAdapter.getItemList().clear();
					}
					for(int i=0;i<lstItem.size();i++)
					{
						mBannerAdapter.getItemList().add(lstItem.get(i));
					}
					initBannerDataShow();
					mReWorkDelayUtil.success();
				}
				else
				{
					onBannerLoadError();
				}
			}
			catch(Exception ex)
			{
				onBannerLoadError();
				ToastShow.printStackTrace(mHomeActivity, ex);
			}
		}

	}

	/**
	 * Clearing the flag first keeps later clock ticks from sending duplicate requests while this
	 * one is pending.
	 */
	private void loadNewestBanner() {
		mHasRefreshBanner = false;
		RequestHelper.getBannerList(mHomeActivity, new LoadBannerCallback());
	}
	
	/**
	 * Builds a new ViewPagerAdapter for the current items, returns to page 0 and restarts the
	 * auto-scroll timer; an empty list detaches the adapter and the page listener so
	 * onPageScrolled never sizes the indicator from an empty list.
	 */
	private void initBannerDataShow() {
		if (mBannerAdapter.getItemList().size() > 0) {
			mViewPagerAdapter = new ViewPagerAdapter(mBannerAdapter);
			mViewBannerPager.setAdapter(mViewPagerAdapter);
			mViewBannerPager.setCurrentItem(0);
			mBinnerNaviView.setPager(mBannerAdapter.getItemList().size(), 0);
			mViewBannerPager.setOnPageChangeListener(mOnPageChangeListener);
			mPreviousTimeMillis = System.currentTimeMillis();
			mViewBannerPager.setVisibility(View.VISIBLE);
		} else {
			mViewBannerPager.setAdapter(null);
			mViewBannerPager.setOnPageChangeListener(null);
		}
		
		updateBannerShowOrHide();
	}
	
	private void updateBannerShowOrHide() {
		if (mBannerAdapter.getItemList().size() > 0) {
			// Banner height is 9/32 of the screen width with integer division; a 1080-pixel-wide
			// screen gives 1080 * 9 / 32 = 303.
			mViewBannerPager.setLayoutParams(new RelativeLayout.LayoutParams(
					mDisplayHelper.getWidthPixels(),
					mDisplayHelper.getWidthPixels() * 9 / 32));
			mViewBannerPager.setVisibility(View.VISIBLE);
			mBinnerView.setVisibility(View.VISIBLE);
		} else {
			mBinnerView.setVisibility(View.GONE);
			mViewBannerPager.setLayoutParams(new RelativeLayout.LayoutParams(1,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Time of the last onResume, or 0 once the daily coin query has been started for that resume.
	 */
	private long mLastonResumeTimestamp;
	
	@Override
	public void onResume() {
		mThreadClock.start(this);
		super.onResume();
		if(mIsFirstOnResume)
		{
			mIsFirstOnResume = false;
			loadNewestBanner();
		}
		else if(mHasRefreshBanner)
		{//重新刷新
			loadNewestBanner();
		}
		mLastonResumeTimestamp = System.currentTimeMillis();
	}
	
	@Override
	public void onPause() {
		mThreadClock.stop();
		super.onPause();
	}
	
	/**
	 * Only raises the flag; the reload happens on the next onClock tick or onResume.
	 */
	public static void markRefreshBanner() {
		mHasRefreshBanner = true;
	}
	
	/**
	 * Resolves one tapped banner on a background thread while a progress dialog is shown, then
	 * routes on the returned item.
	 */
	private class BannerSingleOnLiveAsyncTask extends AsyncTask<Integer, Integer, String>
	{
		private int mBannerId;
		private int mLiveId;
		
		private Dialog mProgressDialog;
		
		public BannerSingleOnLiveAsyncTask(int bannerId, int liveId) {
			super();
			mBannerId = bannerId;
			mLiveId = liveId;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = DialogHelper.showProgress(mHomeActivity);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			return RequestHelper.getBannerSingleOnLive(mHomeActivity, mBannerId, mLiveId);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			super.onPostExecute(result);
			
			Logggz.e("dev_two", "BannerSingleOnLiveAsyncTask" + result);
			
			try
			{
				JsonResult jsonResult = new JsonResult(result);
				if(jsonResult.isSuccess(HomeNew2Fragment.this ))
				{
					// An absent item, or the literal text "null", means the banner no longer
					// resolves, so it is removed by its live id.
					if(jsonResult.getItemJson()!=null && !"null".equals(jsonResult.getItemJson()))
					{
						BannerItem item = JsonToItemHelper.toBannerItem(jsonResult);
						switch(item.getViewEventId())
						{
						// Web banners open a page built from the event arguments, and the banner
						// item is passed along.
						case ViewItem.ViewEvent.VIEW_EVENT_OPEN_WEB_PAGE://跳转WEB页
						{
							BaseWebPageActivity.startWebPageActivity(mHomeActivity, JsonToItemHelper.toWebPageItem(item.getViewEventArgs()), item);
						}
							break;
						case ViewItem.ViewEvent.VIEW_EVENT_LIVE://跳转到直播
						{
							LiveInfo liveItem = LiveJsonToItemHelper.toLiveInfo(item.getViewEventArgs());
							// The live info parsed from the arguments is stored first; the
							// logged-in branch below replaces it with one that carries only the
							// live id.
							LiveCurrentData.setLiveInfo(liveItem);
							// Statuses 1 to 4 open the live room, and only for a logged-in user;
							// otherwise the tap does nothing. Statuses 1 and 2 mark the programme
							// as started, 3 and 4 as not started.
							switch(item.getStatus())
							{
							case 1:
							case 2:
							case 3:
							case 4:
								if(UserCommon.isLogged())
								{
									LiveInfo liveinfo = new LiveInfo();;
									liveinfo.setId(item.getLiveId());
									LiveCurrentData.setLiveInfo(liveinfo);
									WsReqBase.setCurrentLiveId(liveinfo.getId());
									AnalysisHelper.onEvent(HomeNew2Fragment.this.getActivity(), HomeNew2Fragment.class, "click_liveing_init");
									GlobalCurrentData.setProgrammeId(item.getProgram_id());
									GlobalCurrentData.setProgrammeImg(item.getProgram_img());
									if(item.getStatus()==1 || item.getStatus()==2){
										GlobalCurrentData.setProgrammeStart(true);
									}else {
										GlobalCurrentData.setProgrammeStart(false);
									}
									IntentCommon.startForResult(HomeNew2Fragment.this.getActivity(), LiveActivity.class, 0);
								
								}
								
								break;
							// Any other status opens the ended-programme screen with the programme
							// id stored globally, whether or not the user is logged in.
							default:
							{
								Intent intent = new Intent();
								intent.setClass(HomeNew2Fragment.this.getActivity(), ProgrammeEndedActivity.class);
								GlobalCurrentData.setProgrammeId(item.getProgram_id());
								HomeNew2Fragment.this.getActivity().startActivity(intent);
								break;
							}
							}
							break;
						}
						default:
							break;
						}
					}
					else
					{
						bannerRemove(mLiveId);
					}
				}
				else
				{
					// A response that is not a success, like an exception while handling it, shows
					// the same error dialog.
					DialogHelper.showDialog(HomeNew2Fragment.this.mHomeActivity, R.string.live_dialog_message_error);
				}
			}
			catch(Exception ex)
			{
				DialogHelper.showDialog(HomeNew2Fragment.this.mHomeActivity, R.string.live_dialog_message_error);
			}
		}
		
	}

	/**
	 * Removes only the first banner with a matching live id, then rebuilds the pager, which hides
	 * the banner area if nothing is left.
	 */
	private void bannerRemove(int liveId) {
		List<BannerItem> lstItem = mBannerAdapter.getItemList();
		for(int i=0;i<lstItem.size();i++)
		{
			BannerItem item = lstItem.get(i);
			if(item.getLiveId()==liveId)
			{
				lstItem.remove(i);
				break;
			}
		}
		
		initBannerDataShow();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_more_program: {
			getActivity().startActivity(
					new Intent(getActivity(), PreviewActivity.class));
			break;
		}
		}
	}
	
	/**
	 * 查询每日金币，领取到时弹窗提示
	 */
	private class LoadQuerydaycoinsAsyncTask extends
			AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Runs the request on the background thread; the result is parsed back on the main
			// thread in onPostExecute.
			return RequestHelper.getQueryDayCoins(getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				// Uses isOnlySuccess; the dialog is shown only when the response reports the coins
				// as received and a HomeFragment was set, and failures are only logged.
				if (jsonResult.isOnlySuccess()) {
					RspQuerydaycoinsItem querydayconins = JsonToItemHelper
							.fromJson(jsonResult.getItemJson(),
									RspQuerydaycoinsItem.class);
					if (querydayconins.isGot() && (mHomeFragment != null)) {
						mHomeFragment.showQuerydaycoinsDialog(querydayconins);
					}
				}
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
		}
	}
	
	/**
	 * Set from outside; while null, the daily coin dialog is never shown.
	 */
	private HomeFragment mHomeFragment;
	public void setHomeFragment(HomeFragment homeFragment) {
		mHomeFragment = homeFragment;
	}

	/**
	 * Rebuilds the page from a home response: both lists are parsed, every header view is dropped
	 * and re-added from mHeaderList, and a new adapter replaces the old one. Exceptions are logged
	 * and leave the list as it was at that point.
	 */
	private class RequestHomeCallback extends BaseResultCallback<String> {

		
		@Override
		public void success(String result) {
			try
			{
				Logggz.e("dev_one", "\u59ab\uff46\u7260\u9286\ufffd-->"+result);
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(getActivity())) {

						mHomeWaterList = GlobalApplication.getGson().fromJson(jsonResult.getListJson("items"), new TypeToken<ArrayList<HomePageItem>>(){}.getType());
						mHeaderList = GlobalApplication.getGson().fromJson(jsonResult.getListJson("main"), new TypeToken<ArrayList<HomePageItem>>(){}.getType());
						mListView.clearHeaderView();
						// The one-element array serves as the loop counter; finalx copies each
						// index so every click listener keeps its own position.
						for (final int[] x = new int[]{0}; x[0] < mHeaderList.size(); x[0]++) {
							final int finalx = x[0];
							View v = View.inflate(getActivity(), R.layout.home_page_header_item, null);
							((TextView)v.findViewById(R.id.tv_username)).setText(mHeaderList.get(x[0]).getName());
							((TextView)v.findViewById(R.id.tv_title)).setText(mHeaderList.get(x[0]).getTitle());
							RecyclingImageView iv_head = (RecyclingImageView) v.findViewById(R.id.iv_head_pic);
							RecyclingImageView iv_cover = (RecyclingImageView) v.findViewById(R.id.iv_item_pic);
							iv_cover.loadUrl(
									mHeaderList.get(x[0]).getCover(),
									null);
							iv_head.loadUrl(
									mHeaderList.get(x[0]).getHeadImage(),
									ImageLoaderOptionsHelper
											.getNewLivePic(0));
							// Status 0 shows the on-air icon, 1 the purple clock icon, and any
							// other value the replay icon; the click handler below uses the same
							// three cases.
							if (mHeaderList.get(x[0]).getStatus() == 0) {
								v.findViewById(R.id.iv_type)
										.setBackgroundResource(R.drawable.ico_feed_onair);
							} else if (mHeaderList.get(x[0]).getStatus() == 1) {
								v.findViewById(R.id.iv_type)
										.setBackgroundResource(R.drawable.ico_feed_time_purple);
							} else {
								v.findViewById(R.id.iv_type)
										.setBackgroundResource(R.drawable.ico_feed_replay);
							}
							v.findViewById(R.id.iv_item_pic)
									.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(
														View v) {
													// Nothing happens unless isLoggedForword returns
													// true. The listener indexes mHeaderList when
													// clicked, so after a refresh finalx points into the
													// newest list.
													if (UserCommon.isLoggedForword(
															mHomeActivity,
															0)) {
														if (mHeaderList.get(
																finalx)
																.getStatus() == 0) {
															// Live type 0 opens the in-app live room after
															// storing the live id, programme id and cover
															// globally; any other type launches
															// PlayerLiveActivity with the stream details as
															// extras.
															if (mHeaderList.get(
																	finalx)
																	.getLive_type() == 0) {
																LiveInfo liveinfo = new LiveInfo();
																liveinfo.setId(mHeaderList.get(
																		finalx)
																		.getLive_id());
																LiveCurrentData
																.setLiveInfo(liveinfo);
																WsReqBase.setCurrentLiveId(liveinfo
																		.getId());
																GlobalCurrentData
																		.setProgrammeId(mHeaderList
																				.get(finalx)
																				.getProgram_id());
																GlobalCurrentData
																		.setProgrammeImg(mHeaderList
																				.get(finalx)
																				.getCover());
																IntentCommon
																		.startForResult(
																				mHomeActivity,
																				LiveActivity.class,
																				0);
															} else {
																Intent intent = new Intent(
																		mHomeActivity,
																		PlayerLiveActivity.class);
																// Appending an empty string sends the star id as a
																// String extra.
																intent.putExtra(
																		"starid",
																		mHeaderList
																				.get(finalx)
																				.getStarid()
																				+ "");
																intent.putExtra(
																		"livename",
																		mHeaderList
																				.get(finalx)
																				.getTitle());
																intent.putExtra(
																		"liveurl",
																		mHeaderList
																				.get(finalx)
																				.getLive_url());
																intent.putExtra(
																		"liveid",
																		mHeaderList
																				.get(finalx)
																				.getLive_id());
																intent.putExtra(
																		"headurl",
																		mHeaderList
																				.get(finalx)
																				.getHeadImage());
																intent.putExtra(
																		"programmeid",
																		mHeaderList
																				.get(finalx)
																				.getProgram_id());
																intent.putExtra(
																		"starname",
																		mHeaderList
																				.get(finalx)
																				.getName());
																intent.putExtra(
																		"cover",
																		mHeaderList
																				.get(finalx)
																				.getCover());
																mHomeActivity
																.startActivity(intent);
															}
														} else if (mHeaderList
																.get(finalx)
																.getStatus() == 1) {
															// Status 1 has not started, so only a short toast is
															// shown.
															Toast.makeText(
																	mHomeActivity,
																	mHomeActivity
																			.getString(R.string.to_be_wait),
																	Toast.LENGTH_SHORT)
																	.show();
														} else {
															// Any other status plays the recording from its live
															// URL in VideoPlayerActivity.
															Intent intent = new Intent(
																	mHomeActivity,
																	VideoPlayerActivity.class);
															intent.putExtra(
																	"url",
																	mHeaderList
																			.get(finalx)
																			.getLive_url());
															intent.putExtra(
																	"starid",
																	mHeaderList
																			.get(finalx)
																			.getStarid()
																			+ "");
															intent.putExtra(
																	"username",
																	mHeaderList
																			.get(finalx)
																			.getName());
															intent.putExtra(
																	"headurl",
																	mHeaderList
																			.get(finalx)
																			.getHeadImage());
															intent.putExtra(
																	"cover",
																	mHeaderList
																			.get(finalx)
																			.getCover());
															intent.putExtra(
																	"programmeid",
																	mHeaderList
																			.get(finalx)
																			.getProgram_id());
															intent.putExtra(
																	"livename",
																	mHeaderList
																			.get(finalx)
																			.getTitle());
															mHomeActivity
																	.startActivity(intent);
														}
													}
												}
											});
							
							mListView.addHeaderView(v);
							
						}
						Logggz.d("dev_one", "\u5a11\u64c3\u4e9d\u93c6\ufffd"+mHomeWaterList.size()+"totalpage:"+jsonResult.getIntListJson("totalPage"));
						// The adapter is created only while the fragment is attached; the
						// response's totalPage value is passed along with the items.
						if (getActivity()!=null ) {
							mAdapter = new HomePageAdapter(getActivity(), mHomeWaterList,jsonResult.getIntListJson("totalPage"),null);
							mListView.setAdapter(mAdapter);
						}
						HomeFragment.clearAnim();
				}
		
						
			}catch(Exception ex)
			{
				Logggz.printStackTrace(ex);
			}
		}
		

	}

	@Override
	public void onRefresh() {// 下拉刷新回调
		AnalysisHelper.onEvent(getActivity(), HomeNew2Fragment.class, "recommend_refresh");
		RequestHelper.requestHomePage(getActivity(), 1,
				new RequestHomeCallback());

	}

	@Override
	public void onLoadMore() {// 加载更多回调
		Logggz.d("dev_one", "homefrage loadmore");
		boolean loadMore = mAdapter != null && mAdapter.loadMore();
		if (!loadMore) {// 停止加载更多
			mListView.stopLoadMore();
		}
	}
}
