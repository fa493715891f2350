/*
 * Shows the logged-in user's profile page, treating the login as a UstarItem. It has a
 * display-image pager in the list header and a goods list and a wish list that the two radio
 * buttons switch between. Both lists share one PullToRefreshHelper, which calls onRequest with
 * SHOW_TYPE_GOODS or SHOW_TYPE_BWISH plus a page. Each request tries the server first, caches the
 * rows in its DB adapter, and otherwise reads the cached rows. LoadDetailsAsyncTask fetches the
 * profile details and then reruns initShow. While the fragment is shown, a ThreadClock repeatedly
 * asks the goods adapter to redraw.
 */
package com.obsazo.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.XingyuanViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.umeng.analytics.MobclickAgent;
import com.obsazo.SF;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.android.R;
import com.obsazo.db.GoodsDBAdapter;
import com.obsazo.db.UserDBAdapter;
import com.obsazo.db.WishDBAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.adapter.DisplayAdapter;
import com.obsazo.ui.adapter.GoodsAdapter;
import com.obsazo.ui.adapter.ViewPagerAdapter;
import com.obsazo.ui.adapter.WishAdapter;
import com.obsazo.ui.model.DisplayItem;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.ui.model.UstarItem;
import com.obsazo.ui.model.WishItem;
import com.obsazo.widget.MagicTextView;
import com.obsazo.widget.TitleBarListEmptyHeader;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.ThreadClock;

public class StardFragment extends BaseFragment implements
		android.view.View.OnClickListener,
		PullToRefreshHelper.OnChangedListener<Integer, List<?>>,
		ThreadClock.RunnableClock {

	/**
	 * These codes are the helper's request parameter: onRefresh returns one of them and onRequest
	 * switches on it to pick the server call and cache table.
	 */
	private static final int SHOW_TYPE_GOODS = 0;
	private static final int SHOW_TYPE_BWISH = 1;

	private PullToRefreshHelper<Integer, List<UserItem>> mPullListViewHelper;

	private View mListHeaderBg;
	private View mListHeaderView;
	private View mListFooterBg;
	private View mListFooterView;
	private TextView mViewName;
	private TextView mViewFans;
	private RecyclingImageView mUstarHeadImage;
	private RecyclingImageView mUstarBackImage;
	private XingyuanViewPager mViewPager;
	private List<DisplayItem> mDisplayList;
	private DisplayHelper mDisplayHelper;
	private DisplayAdapter mDisplayAdapter;
	private GoodsAdapter mGoodsAdapter;
	private WishAdapter mBwishAdapter;
	private ViewPagerAdapter mViewPagerAdapter;
	private RelativeLayout ustardetails_star_layout;
	private Activity mContext;
	private Button mButtonLeft;
	private Button mButtonRight;
	/**
	 * These flags record whether each tab has loaded once, so switching back to a tab reuses its
	 * adapter's rows instead of reloading page 1.
	 */
	private boolean mIsGoodsFirst;
	private boolean mIsBwishFirst;
	private UstarItem mUstarItem;
	private MagicTextView mViewDisplayPageNo;
	private CheckBox mFollowers;
	private GoodsDBAdapter mGoodsDal;
	private WishDBAdapter mBwishDal;
	
	/**
	 * It is started in onCreateView and onResume and stopped in onPause, so ticks arrive only
	 * while the fragment is resumed.
	 */
	private ThreadClock mThreadClock = new ThreadClock();
	
	/**
	 * SF.What.CLOCK is the only code acted on. It comes from onClock, so the adapter refresh runs
	 * on this handler's thread rather than the clock's.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SF.What.CLOCK:
				mGoodsAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The cast requires the current login object to be a UstarItem; its id keys every request
		// and cache query below.
		mUstarItem = (UstarItem) GlobalCurrentData.getLogin();
		mBwishDal = WishDBAdapter.getInstance(getActivity());
		mGoodsDal = GoodsDBAdapter.getInstance(getActivity());
		View view = inflater.inflate(R.layout.ustarhome__stardetails, null);
		init(view);
		initShow();
		initShowContent(mIsCurrentShowGoods);
		
		// Details are fetched here only when missing; onRefresh also fetches them on every
		// pull-to-refresh.
		if (!mUstarItem.$hasDetails()) {
			new LoadDetailsAsyncTask().execute();
		}
		mThreadClock.start(this);
		return view;
	}
	
	@Override
	public void onClock() {
		mHandler.sendMessage(mHandler.obtainMessage(SF.What.CLOCK));
	}

	protected void init(View v) {
		mContext = getActivity();
		mDisplayHelper = new DisplayHelper(mContext);

		setTitleBar(v, R.id.ustardetails_titlebar);
		mButtonLeft = getTitleBar().getButtonLeft();
		mButtonRight = getTitleBar().getButtonRight();
		mButtonLeft.setOnClickListener(this);
		mButtonRight.setOnClickListener(this);

		PullToRefreshListView listView = (PullToRefreshListView) v
				.findViewById(R.id.ustardetails_list);
		TitleBarListEmptyHeader.setTitleBarListEmptyHeader(listView
				.getRefreshableView());
		ListView refreshableListView = listView.getRefreshableView();
		mListHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.ustardetails_header, null);
		mListFooterView = LayoutInflater.from(mContext).inflate(
				R.layout.ustardetails_footer, null);

		refreshableListView.addHeaderView(mListHeaderView);
		refreshableListView.addFooterView(mListFooterView);

		// The height follows from the screen width, e.g. 1080 px wide gives 1080 * 3 / 4 = 810 px.
		mViewPager = (XingyuanViewPager) v
				.findViewById(R.id.ustardetails_display_pager);
		// 4:3 pager spanning the full screen width
		mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				mDisplayHelper.getWidthPixels(),
				mDisplayHelper.getWidthPixels() * 3 / 4));

		mViewDisplayPageNo = (MagicTextView) v
				.findViewById(R.id.ustardetails_display_pageno);

		v.findViewById(R.id.ustardetails_goods_radio).setOnClickListener(this);
		v.findViewById(R.id.ustardetails_wish_radio).setOnClickListener(this);

		mFollowers = (CheckBox) v.findViewById(R.id.ustardetails_followers);
		// The box is set checked in initShow and stays disabled, so it shows the state without
		// letting the user change it.
		mFollowers.setEnabled(false);

		ustardetails_star_layout = (RelativeLayout) v
				.findViewById(R.id.ustardetails_star_layout);
		mListHeaderBg = v.findViewById(R.id.ustardetails_list_header);
		mListFooterBg = v.findViewById(R.id.ustardetails_list_footer);
		mViewName = (TextView) v.findViewById(R.id.ustardetails_nick);
		mViewFans = (TextView) v.findViewById(R.id.ustardetails_fans);
		mUstarHeadImage = (RecyclingImageView) v
				.findViewById(R.id.ustardetails_head);
		mUstarBackImage = (RecyclingImageView) v
				.findViewById(R.id.ustardetails_back);

		// The helper is created without an adapter; initShowContent supplies the goods or wish
		// adapter before the first load.
		mPullListViewHelper = new PullToRefreshHelper<Integer, List<UserItem>>(
				listView, this);
		mPullListViewHelper.setTitleBar(getTitleBar());

		mGoodsAdapter = new GoodsAdapter(this,
				R.layout.ustardetails__goods_item);
		mBwishAdapter = new WishAdapter(this, R.layout.wish_item);
	}

	private void initShow() {
		// This runs at creation and again after each details load, so it resets the header from
		// whatever mUstarItem holds at that point.
		mFollowers.setChecked(true);
		ustardetails_star_layout.setVisibility(View.GONE);
		mUstarBackImage.loadUrl(mUstarItem.backImage,
				ImageLoaderOptionsHelper.getOptionsUstarDisplay());
		if (mUstarItem.getDisplays() != null) {
			initShowDisplays();
		}
	}

	private void initShowDisplays() {
		List<DisplayItem> lstDisplay = mUstarItem.getDisplays();
		// With no displays the pager keeps its layout visibility and the back image stays visible;
		// otherwise the pager and page counter replace the back image.
		if (lstDisplay != null && !lstDisplay.isEmpty()) {
			mDisplayAdapter = new DisplayAdapter(getActivity(),
					R.layout.display_item);
			mDisplayList = mDisplayAdapter.getItemList();
			for (int i = 0; i < lstDisplay.size(); i++) {
				mDisplayList.add(lstDisplay.get(i));
			}

			// The counter starts on the first page, e.g. three displays give "1/3".
			mViewDisplayPageNo.setText("1/" + mDisplayList.size());
			mViewPager.setVisibility(View.VISIBLE);
			mViewDisplayPageNo.setVisibility(View.VISIBLE);
			mUstarBackImage.setVisibility(View.GONE);

			mViewPagerAdapter = new ViewPagerAdapter(mDisplayAdapter);
			mViewPager.setAdapter(mViewPagerAdapter);

			mViewPager
					.setOnPageChangeListener(new XingyuanViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
						}

						// With position 1 and offset 0.6 the counter reads 1 + 1 + 1 = "3/5" for
						// five displays; at offset 0.4 it stays "2/5".
						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
							// Updated while scrolling to the page that covers most of the pager,
							// so an unfinished swipe leaves the counter on the shown page.
							mViewDisplayPageNo.setText((position + Math.round(positionOffset) + 1) + "/"
									+ mDisplayList.size());
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
		}
	}

	/**
	 * The initializer runs before onCreateView, so the goods tab is the one shown first.
	 */
	private boolean mIsCurrentShowGoods = true;

	private void initShowContent(boolean isShowGoods) {
		mIsCurrentShowGoods = isShowGoods;
		if (isShowGoods) {
			mPullListViewHelper.setAdapter(mGoodsAdapter);
			// Only the first selection of a tab starts a load; later selections just reattach its
			// adapter.
			if (!mIsGoodsFirst) {
				mIsGoodsFirst = true;
				mPullListViewHelper.load(SHOW_TYPE_GOODS);
			}
			// The footer view is hidden on the goods tab and shown on the wish tab.
			mListFooterView.setVisibility(View.GONE);
		} else {
			mPullListViewHelper.setAdapter(mBwishAdapter);
			if (!mIsBwishFirst) {
				mIsBwishFirst = true;
				mPullListViewHelper.load(SHOW_TYPE_BWISH);
			}
			mListFooterView.setVisibility(View.VISIBLE);
		}
		// The backgrounds are updated at once from the adapter's current rows and again in
		// onFinish after the load completes.
		switchShowFooterView();
	}
	
	private void switchShowFooterView() {
		// The header and footer backgrounds appear only on the wish tab, and only when the wish
		// adapter has at least one row.
		if (!mIsCurrentShowGoods) {
			if (mBwishAdapter.getCount() > 0) {
				mListHeaderBg.setVisibility(View.VISIBLE);
				mListFooterBg.setVisibility(View.VISIBLE);
			} else {
				mListHeaderBg.setVisibility(View.GONE);
				mListFooterBg.setVisibility(View.GONE);
			}
		} else {
			mListHeaderBg.setVisibility(View.GONE);
			mListFooterBg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			MobclickAgent.onEvent(mContext, "SlidingMenuShowLeft",
					StardFragment.class.getName());
			((AppsHomeActivity) getActivity()).getSlidingMenu().showMenu();
			break;
		// The right button only records the analytics event; it opens no menu.
		case R.id.titlebar_right:
			MobclickAgent.onEvent(mContext, "SlidingMenuShowRight",
					StardFragment.class.getName());
			break;
		case R.id.ustardetails_goods_radio:
			initShowContent(true);
			break;
		case R.id.ustardetails_wish_radio:
			initShowContent(false);
			break;

		default:
			break;
		}
	}

	public void clearUnreadMessages() {
	}

	@Override
	public Integer onRefresh() {
		// A pull-to-refresh reloads the profile details in parallel with the list reload of the
		// tab in view.
		new LoadDetailsAsyncTask().execute();
		// The helper reloads with this parameter, so only the tab in view refreshes.
		return mIsCurrentShowGoods ? SHOW_TYPE_GOODS : SHOW_TYPE_BWISH;
	}

	@Override
	public List<?> onRequest(Integer param, int pageNumber, int pageSize) {
		List<?> list;
		// A server reply counts only when JsonResult reports success. Any other reply, or an
		// exception, drops through to the cache query for the same page.
		switch (param) {
		case SHOW_TYPE_GOODS:
			try {
				String result = RequestHelper.getStarGoodsList(getActivity(),
						mUstarItem.id, pageNumber);
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(getActivity())) {
					list = JsonToItemHelper.toGoodsList(jsonResult);
					
					// Each parsed goods item is given the profile as owner before it is cached and
					// shown.
					for (GoodsItem item : (List<GoodsItem>)list) {
						item.owner = mUstarItem;
					}
					try {
						Where where = new Where();

						// One Where object is reused for every row, with its parameters set again
						// from each item's id and the login id before the upsert.
						for (int i = 0; i < list.size(); i++) {
							GoodsItem item = (GoodsItem) list.get(i);
							where.setParam(new Param("id", item.id));
							where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
							mGoodsDal.existsUpdateOrInsert(item, where);
						}
					} catch (Exception ex) {
						Logggz.printStackTrace(ex);
					}

					// This break returns the server list; without it control would continue into
					// the cache query.
					break;
				}
			} catch (Exception e) {
				ToastShow.printStackTrace(getActivity(), e);
			}
			// fall back to the locally cached goods
			try {
				// Cached rows are filtered by login and profile id. The helper's pages start at 1,
				// so page 1 maps to pager index 0 with pageSize rows.
				Where where = new Where();
				where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
				where.addParam(new Param("actorId", mUstarItem.id));
				where.setPager(pageSize, pageNumber - 1);
				list = mGoodsDal.select(where);
				break;
			
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
				list = new ArrayList<GoodsItem>();
				break;
			}
		// The wish case follows the same order as goods but returns directly instead of breaking,
		// and its items get no owner.
		case SHOW_TYPE_BWISH:
			try {
				String result = RequestHelper.getStarWishList(getActivity(),
						mUstarItem.id, pageNumber);
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(getActivity())) {
					List<WishItem> lstItem = JsonToItemHelper.toWishList(jsonResult);
					try {
						Where where = new Where();

						for (int i = 0; i < lstItem.size(); i++) {
							WishItem item = lstItem.get(i);
							where.setParam(new Param("id", item.id));
							where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
							mBwishDal.existsUpdateOrInsert(item, where);
						}
					} catch (Exception ex) {
						Logggz.printStackTrace(ex);
					}
					
					// Cache errors are logged above and do not stop the server list from being
					// returned.
					return lstItem;
				}
			} catch (Exception e) {
				ToastShow.printStackTrace(getActivity(), e);
			}
			// fall back to the locally cached wishes
			try {
				Where where = new Where();
				where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
				where.addParam(new Param("actorId", mUstarItem.id));
				where.setPager(pageSize, pageNumber - 1);
				return mBwishDal.select(where);
			
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
				// A failed cache query gives an empty page rather than propagating the exception
				// to the helper.
				list = new ArrayList<WishItem>();
				break;
			}
		// Any other parameter yields an empty list.
		default:
			list = new ArrayList<UserItem>();
			break;
		}
		return list;
	}

	@Override
	public void onFinish() {
		// The helper calls this after a load, so the backgrounds match the new row count.
		switchShowFooterView();
	}
	
	@Override
	public void onResume() {
		// Restarting here resumes the ticks stopped in onPause.
		mThreadClock.start(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Stopping the clock here means no CLOCK messages reach the handler while the fragment is
		// paused.
		mThreadClock.stop();
		super.onPause();
	}

	private class LoadDetailsAsyncTask extends
			AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar is hidden in onPostExecute whatever the outcome, since the hide
			// call sits after the try/catch.
			getTitleBar().showProgressBar();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// A failed request leaves result null; parsing it then happens in onPostExecute, whose
			// catch shows the error as a toast.
			String result = null;
			try {
				result = RequestHelper.getStarDetails(getActivity(),
						mUstarItem.id);
			} catch (Exception e) {
				Logggz.printStackTrace(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				// Only a successful reply changes state. The fetched fields are copied into the
				// existing mUstarItem, so every member that holds that object sees them.
				if (jsonResult.isSuccess(StardFragment.this)) {
					UserItem item = JsonToItemHelper.toUstarItem(jsonResult);
					item.copyto(mUstarItem);
					// Setting this flag stops onCreateView from fetching details again.
					mUstarItem.$hasDetails(true);
					GlobalCurrentData.setUstar(mUstarItem);

					// The profile row is upserted in the user table keyed by its numeric id.
					UserDBAdapter
							.getInstance(getActivity())
							.existsUpdateOrInsert(
									mUstarItem,
									new Where("id", Long
											.valueOf(mUstarItem.id)));
					// initShow rebuilds the display pager from the new details, creating a new
					// DisplayAdapter when displays exist.
					initShow();
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(getActivity(), ex);
			}
			getTitleBar().hideProgressBar();
		}
	}

	@Override
	public boolean isClock() {
		// Returning true keeps the clock ticking until stop is called in onPause.
		return true;
	}

	@Override
	public void onClose() {
	}
}
