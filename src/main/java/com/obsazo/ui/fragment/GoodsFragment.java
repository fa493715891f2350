/*
 * Goods list screen with a pull-to-refresh list whose header holds an auto-advancing banner pager,
 * and a title-bar filter that picks the channel. onRequest runs page loads: online it fetches the
 * page, caches each item locally under the channel and login id, and for the featured channel also
 * reloads banners; offline it reads the cached page. A ThreadUtil clock calls onClock, which posts
 * messages to mHandler so list redraws and banner scrolls happen on the handler's thread. Each
 * banner stays up for its own duration before the pager moves on, and the banner header is shown
 * only while the featured channel is selected. The clock is started on resume and filter changes,
 * and stopped on pause.
 */
package com.obsazo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.XingyuanViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.obsazo.SF;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.android.R;
import com.obsazo.db.GoodsDBAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.UstarActivity;
import com.obsazo.ui.adapter.BannerAdapter;
import com.obsazo.ui.adapter.GoodsAdapter;
import com.obsazo.ui.adapter.ViewPagerAdapter;
import com.obsazo.ui.model.BannerItem;
import com.obsazo.ui.model.FilterItem;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.widget.FilterWidget;
import com.obsazo.widget.TitleBarListEmptyHeader;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.ThreadUtil;
import mobi.melviria.common.widget.BinnerNaviView;

/*
 * 品牌馆
 * */
@SuppressLint("NewApi")
public class GoodsFragment extends BaseFragment implements FilterWidget.OnChangedListener, View.OnClickListener,
		PullToRefreshHelper.OnChangedListener<Integer, List<GoodsItem>>, ThreadUtil.RunnableClock {
	private static final float BINNER_ZOOM_SCALE_MAX = 1.5f;
	private Activity mContext;// 本界面的上下文
	private Button mButtonLeft;// 头的左按钮
	private Button mButtonRight;// 头的右按钮
	private FilterWidget mFilterWidget;// 筛选的对象
	private GoodsAdapter mGoodsAdapter;// 商品合并的数据源
	private PullToRefreshHelper<Integer, List<GoodsItem>> mPullListViewHelper;// 刷新对象
	private ThreadUtil mThreadUtil = new ThreadUtil();
	private XingyuanViewPager mViewBannerPager;// 推荐栏
	private ImageView mViewBackImageStatic;// 固定背景
	private BannerAdapter mBannerAdapter;
	private ViewPagerAdapter mViewPagerAdapter;
	private BinnerNaviView mBinnerNaviView;// 指标
	/**
	 * Zero means no banner time is recorded yet; onClock then sets it on the next tick instead of
	 * scrolling.
	 */
	private long mPreviousTimeMillis;// 上次切换推荐的时间
	private DisplayHelper mDisplayHelper;// 显示属性对象
	private View mGoodsBinnerView;
	private List<BannerItem> mBannerList;
	private int mBannerRhythm48dp;

	/**
	 * Created without a looper argument, so it runs on the thread that builds the fragment.
	 * SF.What.CLOCK refreshes the list, SCROLL advances the banner and HIDE collapses it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SF.What.CLOCK:
				mGoodsAdapter.notifyDataSetChanged();
				break;
			case SF.What.SCROLL:// 切换
				if (mBannerAdapter.getItemList().size() > 0) {
					// Wraps to the first page after the last: with 3 banners and page 2 showing,
					// (2 + 1) % 3 gives 0.
					mViewBannerPager.setCurrentItem((mViewBannerPager.getCurrentItem() + 1) % mBannerAdapter.getItemList().size());
				}
				break;
			case SF.What.HIDE:
				mGoodsBinnerView.setVisibility(View.GONE);
				// A 1-pixel-wide layout keeps the pager in the hierarchy but takes it out of view.
				mViewBannerPager.setLayoutParams(new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.MATCH_PARENT));
				break;
			default:
				break;
			}
		}
	};
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The pager is made visible once a banner image has finished loading.
			mViewBannerPager.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	};
	/**
	 * Makes the local cache display, the first page load and the banner fetch happen only on the
	 * first resume.
	 */
	private boolean mIsFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Null is passed instead of the saved state, so the superclass restores nothing saved
		// earlier.
		super.onCreate(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.goods, null);
		init(view);
		return view;
	}

	@SuppressLint("NewApi")
	private void init(View v) {
		mContext = getActivity();
		mDisplayHelper = new DisplayHelper(mContext);
		mBannerRhythm48dp = getResources().getDimensionPixelSize(R.dimen.Rhythm48dp);
		// 初始化碎片容器头的左右按钮和标题栏
		setTitleBar(v, R.id.goods_titlebar);
		mButtonLeft = getTitleBar().getButtonLeft();
		mButtonRight = getTitleBar().getButtonRight();
		mButtonLeft.setOnClickListener(GoodsFragment.this);
		mButtonRight.setOnClickListener(GoodsFragment.this);

		// 初始化列表
		PullToRefreshListView listView = (PullToRefreshListView) v.findViewById(R.id.goods_list);
		TitleBarListEmptyHeader.setTitleBarListEmptyHeader(listView.getRefreshableView());

		ListView refreshableListView = listView.getRefreshableView();
		mGoodsBinnerView = mContext.getLayoutInflater().inflate(R.layout.goods_binner, null);
		// The banner view becomes the list's header, so it scrolls with the goods rows.
		refreshableListView.addHeaderView(mGoodsBinnerView);
		mViewBackImageStatic = (ImageView) v.findViewById(R.id.goods_static_backimage);
		// 推荐的列表初始化
		mViewBannerPager = (XingyuanViewPager) v.findViewById(R.id.goods_binner_pager);
		mBinnerNaviView = (BinnerNaviView) v.findViewById(R.id.goods_binner_navi);

		// 列表初始化
		mGoodsAdapter = new GoodsAdapter(this, R.layout.goods_item);
		mPullListViewHelper = new PullToRefreshHelper<Integer, List<GoodsItem>>(listView, mGoodsAdapter, this);
		// Five items per page; the same size is used for offline cache reads through getPageSize.
		mPullListViewHelper.setPageSize(5);
		mPullListViewHelper.setTitleBar(getTitleBar());
		
		mBannerAdapter = new BannerAdapter(mContext, R.layout.goods_binner_item);
		// 图片加载完毕后，显示图片
		mBannerAdapter.setImageLoadingListener(mImageLoadingListener);

		// The filter must exist before initShowBanner, because ifBannerShowHide reads the selected
		// filter item.
		initFilter();
		initShowBanner();
		ThreadUtil.start(this);
	}

	@Override
	public void onClock() {
		// Sent on every tick, whatever the channel, so the goods list is redrawn regularly.
		mHandler.sendMessage(mHandler.obtainMessage(SF.What.CLOCK));
		if (GoodsItem.FILTER_ID_RMTJ == mFilterWidget.getSelectedItem().getId() && mBannerAdapter.getItemList().size() > 0) {
			if (mPreviousTimeMillis == 0) {
				mPreviousTimeMillis = System.currentTimeMillis();
			} else {
				// The current pager index selects whose duration applies; the list must still hold
				// that many items.
				BannerItem bannerItem = mBannerAdapter.getItemList().get(mViewBannerPager.getCurrentItem());
				// 当前推荐显示超过其时长后切换到下一个
				if (System.currentTimeMillis() - mPreviousTimeMillis > bannerItem.getDuration()) {
					mPreviousTimeMillis = System.currentTimeMillis();
					mHandler.sendMessage(mHandler.obtainMessage(SF.What.SCROLL));
				}
			}
		}
	}

	/**
	 * 推荐VideoAndBanner的显示
	 */
	private void initShowBanner() {
		// With no banners yet the pager keeps whatever adapter it had; only the visibility check
		// below runs.
		if (mBannerAdapter.getItemList().size() > 0) {
			// A new pager adapter is built on each banner reload so the pager reflects the
			// refilled list.
			mViewPagerAdapter = new ViewPagerAdapter(mBannerAdapter);
			mViewBannerPager.setAdapter(mViewPagerAdapter);
			mViewBannerPager.setCurrentItem(0);
			mBinnerNaviView.setPager(mBannerAdapter.getItemList().size(), 0);
			
			mViewBannerPager.setOnPageChangeListener(new XingyuanViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// The indicator is updated while scrolling, not only on selection, so it
					// follows the page under the finger.
					mBinnerNaviView.setPager(mBannerAdapter.getItemList().size(), position);
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
		ifBannerShowHide();
	}

	private void ifBannerShowHide() {
		if (GoodsItem.FILTER_ID_RMTJ == mFilterWidget.getSelectedItem().getId()) {
			if (mBannerAdapter.getItemList().size() > 0) {
				// The height is 9/32 of the screen width: a 1080-pixel width gives 1080 * 9 / 32 =
				// 303 pixels after integer division.
				mViewBannerPager.setLayoutParams(new RelativeLayout.LayoutParams(mDisplayHelper.getWidthPixels(), mDisplayHelper.getWidthPixels()  * 9 / 32));
				mViewBannerPager.setVisibility(View.VISIBLE);
				mGoodsBinnerView.setVisibility(View.VISIBLE);
			}
		} else {
			// Any other channel hides both the header and the pager and shrinks the pager to 1
			// pixel wide.
			mGoodsBinnerView.setVisibility(View.GONE);
			mViewBannerPager.setVisibility(View.GONE);
			mViewBannerPager.setLayoutParams(new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/***
	 * 分类初始化 channelId 1精选 2周末特卖 3新星好贷 4明星爱购
	 */
	private void initFilter() {
		List<FilterItem> lstItem = new ArrayList<FilterItem>();
		lstItem.add(new FilterItem(GoodsItem.FILTER_ID_RMTJ, getString(R.string.filter_goods_rmtj)));// 1精选
		lstItem.add(new FilterItem(GoodsItem.FILTER_ID_MXZB, getString(R.string.filter_goods_mxzb)));// 4明星爱购
		lstItem.add(new FilterItem(GoodsItem.FILTER_ID_ZSYW, getString(R.string.filter_goods_zsyw)));// 2周末特卖
		lstItem.add(new FilterItem(GoodsItem.FILTER_ID_XXHD, getString(R.string.filter_goods_xxhd)));// 3新星好贷
		// The first item added is the featured channel, which the banner and clock logic check
		// for.
		mFilterWidget = new FilterWidget(mContext, lstItem);
		mFilterWidget.setShowAnchor(getTitleBar());
		mFilterWidget.setOnChangedLIstener(this);
		getTitleBar().setCustomView(mFilterWidget.getTitleView());
	}

	@Override
	public void onResume() {
		// The clock restarts on every resume, since onPause stops it.
		ThreadUtil.start(this);
		super.onResume();
		if (mIsFirst) {
			mIsFirst = false;
			initLocalDataShow();
			// The local cache is shown first so the list has content while the first network page
			// loads.
			mPullListViewHelper.first(mFilterWidget.getSelectedItem().getId());
			new LoadBannerAsyncTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			showLeft();
			break;
		case R.id.titlebar_right:
			showRight();
			break;
		}
	}

	// 左滑
	private void showLeft() {
		MobclickAgent.onEvent(mContext, "SlidingMenuShowLeft", GoodsFragment.class.getName());
		AppsHomeActivity home = (AppsHomeActivity) getActivity();
		home.getSlidingMenu().showMenu();// 左滑页显示
	}

	// 右滑
	private void showRight() {
		MobclickAgent.onEvent(mContext, "SlidingMenuShowRight", GoodsFragment.class.getName());
		IntentCommon.startReOrderToFront(getActivity(), UstarActivity.class);// 右滑页面显示
	}

	/***
	 * 刷新
	 */
	@Override
	public Integer onRefresh() {
		// The refresh parameter is unused; onRequest reads the channel from the filter widget
		// instead.
		return 0;
	}

	@Override
	public List<GoodsItem> onRequest(Integer params, int pageNumber, int pageSize) {
		// The channel is read at request time, so a filter change before the page arrives affects
		// which channel is fetched.
		int channelid = mFilterWidget.getSelectedItem().getId();
		/**
		 * 网络是否连接LOCAL_DATA
		 */
		List<GoodsItem> lstItem = null;
		if (GlobalApplication.getInstance().getNetworkState().connected()) {
			if (channelid == GoodsItem.FILTER_ID_RMTJ) {
				try {
					// Channel 1 reloads the banners with every page request. This runs on the pager
					// helper's worker thread, so the task is started on the handler's thread, as
					// other channels post SF.What.HIDE there for the collapse.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							new LoadBannerAsyncTask().execute();
						}
					});
				} catch (Exception exx) {
					exx.printStackTrace();
				}
			} else {
				// Other channels collapse the banner header through the handler, not directly from
				// this thread.
				mHandler.sendMessage(mHandler.obtainMessage(SF.What.HIDE));
			}
			try {
				String result = RequestHelper.getGoodsList(getActivity(), channelid, pageNumber);
				JsonResult jr = new JsonResult(result);
				// A non-success result skips caching and falls through to the empty list at the
				// end.
				if (jr.isSuccess(this)) {
					lstItem = JsonToItemHelper.toGoodsList(jr);
					// 存入本地
					GoodsDBAdapter dal = GoodsDBAdapter.getInstance(getActivity());
					Where where = new Where();
					GoodsItem item = null;
					for (int i = 0; i < lstItem.size(); i++) {
						item = lstItem.get(i);
						// The channel id is stored on each item so getLocalData can filter the
						// cache by channel.
						item.channelId = channelid;
						where.setParam(new Param("id", item.id));
						where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
						// Matched on goods id and login id, so a goods item already cached for
						// this user is updated instead of added again.
						dal.existsUpdateOrInsert(item, where);
					}
					return lstItem;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Offline, the page comes from the local cache with the same page number and size as
			// online.
			lstItem = getLocalData(pageNumber, pageSize);
			if (lstItem != null) {
				return lstItem;
			}
		}

		// An empty list, not null, is returned for failed requests, exceptions and empty offline
		// reads.
		lstItem = new ArrayList<GoodsItem>();
		return lstItem;
	}

	@Override
	public void onFinish() {
	}
	
	@Override
	public void onChanged(FilterItem item) {
		// The clock restarts here as well, so switching filters resumes list redraws and banner
		// timing.
		ThreadUtil.start(this);
		mPullListViewHelper.load(item.getId());
	}

	/**
	 * The return inside finally yields null if any step throws, instead of passing the exception
	 * on.
	 */
	@SuppressWarnings("finally")
	private List<GoodsItem> getLocalData(int pageNumber, int pageSize) {
		List<GoodsItem> items = null;
		try {
			Where where = new Where();
			where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
			where.addParam(new Param("channelId", mFilterWidget.getSelectedItem().getId()));
			where.setPager(pageSize, pageNumber - 1);
			GoodsDBAdapter dal = GoodsDBAdapter.getInstance(getActivity());
			items = dal.select(where);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			return items;
		}
	}

	private void initLocalDataShow() {
		// Only the first cached page is shown, replacing whatever the adapter held.
		List<GoodsItem> lstItem = getLocalData(1, mPullListViewHelper.getPageSize());
		if (lstItem != null) {
			mGoodsAdapter.getItemList().clear();
			mGoodsAdapter.getItemList().addAll(lstItem);
			mGoodsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		ThreadUtil.stop();
		super.onPause();
	}

	@Override
	public boolean isClock() {
		// True only while the featured channel is selected.
		return mFilterWidget.getSelectedItem().getId() == GoodsItem.FILTER_ID_RMTJ;
	}

	@Override
	public void onClose() {}

	/**
	 * Fetches the banner list in the background and refills the banner adapter on the main thread,
	 * showing the title-bar progress bar meanwhile.
	 */
	private class LoadBannerAsyncTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getTitleBar().showProgressBar();
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			// The raw response string is returned; parsing is left to onPostExecute.
			return RequestHelper.getBannerList(mContext);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The result is dropped if the user has left the featured channel while the
				// request ran.
				if (GoodsItem.FILTER_ID_RMTJ == mFilterWidget.getSelectedItem().getId()) {
					try {
						// Connectivity is checked again, so a response that arrives after the
						// network drops is not parsed.
						if (GlobalApplication.getInstance().getNetworkState().connected()) {
							JsonResult jsonResult = new JsonResult(result);
							if (jsonResult.isSuccess(mContext)) {
								List<BannerItem> lstItem = JsonToItemHelper.toBannerList(jsonResult);
								// The list is cleared and refilled in place, so the adapter keeps
								// the same list object.
								mBannerAdapter.getItemList().clear();
								for (int i = 0; i < lstItem.size(); i++) {
									mBannerAdapter.getItemList().add(lstItem.get(i));
								}
								// Rebuilds the pager and indicator and reapplies the show or hide
								// rule for the new banners.
								initShowBanner();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						ToastShow.showException(mContext, ex);
					}
				}
				// The progress bar is hidden whether or not banners were applied, since inner
				// errors are caught above.
				getTitleBar().hideProgressBar();
			} catch (Exception ex) {
				ex.printStackTrace();
				ToastShow.showException(mContext, ex);
			}
		}

	}
}
