/*
 * Shows a paged, pull-to-refresh list of goods for the channel in channelid, with a banner view
 * inflated as a header of the list. onCreateView builds the title bar, list, adapters and a
 * PullToRefreshHelper in init. The first onResume after that asks the helper to load, and the
 * helper then calls back onRefresh, onRequest and onFinish. onRequest fetches one page through
 * RequestHelper, records the page count on the helper and returns the parsed items. View changes
 * are routed through mHandler as SF.What messages, and a filter change reloads the helper with the
 * chosen item's id.
 */
package com.obsazo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.XingyuanViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.umeng.analytics.MobclickAgent;
import com.obsazo.SF;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.UstarActivity;
import com.obsazo.ui.adapter.GoodsAdapter;
import com.obsazo.ui.adapter.GoodsBannerAdapter;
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
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.ThreadClock;
import mobi.melviria.common.widget.BinnerNaviView;

@SuppressLint("NewApi")
public class HomeGoodsFragment extends BaseFragment implements FilterWidget.OnChangedListener,
		View.OnClickListener, PullToRefreshHelper.OnChangedListener<Integer, List<GoodsItem>>,
		ThreadClock.RunnableClock {
	/**
	 * Drives paging for the list: its parameter type is the Integer passed to load, its result
	 * type is one page of goods, and init sets its page size to 5.
	 */
	private PullToRefreshHelper<Integer, List<GoodsItem>> mPullListViewHelper;
	private GoodsAdapter mGoodsAdapter;
	private View mGoodsBinnerView;

	/**
	 * Holds the banner items; every banner step in this class first checks that its item list is
	 * non-empty.
	 */
	private GoodsBannerAdapter mBannerAdapter;
	private XingyuanViewPager mViewBannerPager;
	private BinnerNaviView mBinnerNaviView;
	private RecyclingImageView mViewBackImageStatic;

	private Activity mContext;

	private ViewPagerAdapter mViewPagerAdapter;

	private static final float BINNER_ZOOM_SCALE_MAX = 1.5f;

	/**
	 * Pixel size of R.dimen.Rhythm48dp, resolved once in init from the current resources.
	 */
	private int mBannerRhythm48dp;

	private long mPreviousTimeMillis;

	private DisplayHelper mDisplayHelper;
	private ThreadClock mThreadClock = new ThreadClock();

	private List<BannerItem> mBannerList;

	/**
	 * Messages SF.What.CLOCK, SCROLL and HIDE let request and timer code change views on the thread
	 * that created this Handler instead of touching them directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SF.What.CLOCK: // refresh the goods list
				mGoodsAdapter.notifyDataSetChanged();
				break;
			case SF.What.SCROLL: // advance the banner to the next page
				// The size check keeps the modulo below from dividing by zero. With 3 banners,
				// current page 2 gives (2 + 1) % 3 = 0, so the pager wraps back to the first page.
				if (mBannerAdapter.getItemList().size() > 0) {
					mViewBannerPager.setCurrentItem((mViewBannerPager
							.getCurrentItem() + 1)
							% mBannerAdapter.getItemList().size());
				}
				break;
			case SF.What.HIDE: // hide the banner
				mGoodsBinnerView.setVisibility(View.GONE);

				// A width of 1 pixel with parent height collapses the pager sideways while the
				// header row itself is already GONE.
				mViewBannerPager.setLayoutParams(new RelativeLayout.LayoutParams(1,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				break;
			default:
				break;
			}
		}
	};

	// 商品
	int channelid = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes null rather than savedInstanceState, so the superclass gets no saved state to
		// restore.
		super.onCreate(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root leaves the layout unattached; the fragment manager adds the
		// returned view to its container.
		View view = inflater.inflate(R.layout.xyh_fragment_homegoods, null);
		init(view);
		return view;
	}

	@SuppressLint("NewApi")
	private void init(View v) {
		setTitleBar(v, R.id.order_titlebar);
		getTitleBar().getButtonLeft().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						((AppsHomeActivity) getActivity()).showMenu();
					}
				});
		mContext = getActivity();
		mDisplayHelper = new DisplayHelper(mContext);
		mBannerRhythm48dp = getResources().getDimensionPixelSize(
				R.dimen.Rhythm48dp);
		PullToRefreshListView listView = (PullToRefreshListView) v
				.findViewById(R.id.xyh_fragment_homegoods_list);
		TitleBarListEmptyHeader.setTitleBarListEmptyHeader(listView
				.getRefreshableView());
		ListView refreshableListView = listView.getRefreshableView();
		mGoodsBinnerView = mContext.getLayoutInflater().inflate(
				R.layout.goods_binner, null);
		// As a list header, the banner scrolls together with the goods rows instead of staying
		// fixed.
		refreshableListView.addHeaderView(mGoodsBinnerView);
		mViewBackImageStatic = (RecyclingImageView) v
				.findViewById(R.id.goods_static_backimage);
		mViewBannerPager = (XingyuanViewPager) v
				.findViewById(R.id.goods_binner_pager);
		mBinnerNaviView = (BinnerNaviView) v
				.findViewById(R.id.goods_binner_navi);
		mGoodsAdapter = new GoodsAdapter(this, R.layout.goods_item);
		mPullListViewHelper = new PullToRefreshHelper<Integer, List<GoodsItem>>(
				listView, mGoodsAdapter, this);
		// Each onRequest call receives pageSize 5.
		mPullListViewHelper.setPageSize(5);
		mPullListViewHelper.setTitleBar(getTitleBar());
		mBannerAdapter = new GoodsBannerAdapter(mContext,
				R.layout.goods_binner_item);
		// Re-armed on each view build, so a recreated view loads its list again on the next
		// onResume.
		mIsFirst = true;
	}

	@Override
	public void onClock() {

	}

	/**
	 * Does nothing while the banner adapter is empty. Otherwise it wraps the adapter for the
	 * pager, shows page 0, and keeps the navigation dots in step with the page being scrolled,
	 * e.g. 4 banners at position 2 gives setPager(4, 2).
	 */
	private void initShowBanner() {
		if (mBannerAdapter.getItemList().size() > 0) {
			mViewBannerPager.setVisibility(View.VISIBLE);
			mViewPagerAdapter = new ViewPagerAdapter(mBannerAdapter);
			mViewBannerPager.setAdapter(mViewPagerAdapter);
			mViewBannerPager.setCurrentItem(0);
			mBinnerNaviView.setPager(mBannerAdapter.getItemList().size(), 0);
			mViewBannerPager
					.setOnPageChangeListener(new XingyuanViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int arg0) {
						}

						@Override
						public void onPageScrolled(int position, float arg1,
								int arg2) {
							mBinnerNaviView.setPager(
									mBannerAdapter.getItemList().size(), position);
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
		}
	}

	private boolean mIsFirst = true;

	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume after the view is built loads channelid.
		if (mIsFirst) {
			mIsFirst = false;
			// Starts the first load; the rows arrive through the helper's onRequest callback.
			mPullListViewHelper.load(channelid);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The left title button also gets its own listener in init, which
		// opens the menu directly.
		switch (v.getId()) {
		case R.id.titlebar_left:
			showLeft();
			break;
		case R.id.titlebar_right:
			showRight();
			break;
		default:
			break;
		}
	}

	private void showLeft() {
		// Records an analytics event, with this class name as its label, before opening the left
		// menu.
		MobclickAgent.onEvent(mContext, "SlidingMenuShowLeft",
				HomeGoodsFragment.class.getName());
		((AppsHomeActivity) getActivity()).getSlidingMenu().showMenu();
	}

	private void showRight() {
		MobclickAgent.onEvent(mContext, "SlidingMenuShowRight",
				HomeGoodsFragment.class.getName());
		IntentCommon.startReOrderToFront(getActivity(), UstarActivity.class);
	}

	@Override
	public Integer onRefresh() {
		return 0;
	}

	@Override
	public List<GoodsItem> onRequest(Integer params, int pageNumber,
			int pageSize) {
		// With channelid left at 4, every request posts SF.What.HIDE and hides the banner.
		if (channelid != 1) {
			mHandler.sendMessage(mHandler.obtainMessage(SF.What.HIDE));
		}
		try {
			String result = RequestHelper.getGoodsList(getActivity(),
					channelid, pageNumber);
			JsonResult jsonResult = new JsonResult(result);
			if (jsonResult.isSuccess(this)) {
				// The page count is stored on the helper before the items are returned.
				mPullListViewHelper.setPageCount(jsonResult.getListPageInfo()
						.pageCount());
				return JsonToItemHelper.toGoodsList(jsonResult);
			}
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
		// A failed response or any exception ends here, so the helper gets an empty list, not
		// null.
		return new ArrayList<GoodsItem>();
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onChanged(FilterItem item) {
		// Reloads the helper from its first step with the selected filter's id.
		mPullListViewHelper.load(item.getId());
	}

	@Override
	public void onPause() {
		// Stops the clock before the superclass pause runs.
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
