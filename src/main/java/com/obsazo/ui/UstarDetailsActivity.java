/*
 * Shows one star's profile: header info, a pager of display images, and a pull-to-refresh list
 * that switches between the star's goods and wishes. The star comes from GlobalCurrentData when
 * the screen is created. LoadDetailsAsyncTask fetches full details, caches them, copies them into
 * that same item and redraws through initShow. onRequest supplies each tab's pages: it asks the
 * server and caches the results, or falls back to cached rows. A ThreadClock runs between onResume
 * and onPause and posts ticks through mHandler that redraw the goods list.
 */
package com.obsazo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.XingyuanViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.SF;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.db.GoodsDBAdapter;
import com.obsazo.db.UstarDBAdapter;
import com.obsazo.db.WishDBAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.share.ShareHelper;
import com.obsazo.ui.adapter.DisplayAdapter;
import com.obsazo.ui.adapter.GoodsAdapter;
import com.obsazo.ui.adapter.ViewPagerAdapter;
import com.obsazo.ui.adapter.WishAdapter;
import com.obsazo.ui.model.DisplayItem;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.ui.model.UstarItem;
import com.obsazo.ui.model.WishItem;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.MagicTextView;
import com.obsazo.widget.TextViewUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.app.ViewHelper;
import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;
import mobi.melviria.common.util.ThreadClock;

public class UstarDetailsActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshHelper.OnChangedListener<Integer, List<?>>,
		ThreadClock.RunnableClock {
	/**
	 * Type keys handed to PullToRefreshHelper.load and returned from onRefresh; onRequest switches
	 * on them to pick which list to fetch.
	 */
	private static final int SHOW_TYPE_GOODS = 0;
	private static final int SHOW_TYPE_BWISH = 1;

	private MagicTextView mViewDisplayPageNo;
	private RecyclingImageView mViewBackImage;
	private RadioButton ustardetails_goods_radio;
	private RadioButton ustardetails_wish_radio;
	private TextView ustardetails_wishprompt;
	private TextView ustardetails_wishhavent;
	private XingyuanViewPager mViewDisplayPager;
	private List<DisplayItem> mDisplayList;
	private DisplayAdapter mDisplayAdapter;
	private ViewPagerAdapter mViewPagerAdapter;

	private PullToRefreshHelper<Integer, List<UserItem>> mPullListViewHelper;
	private DisplayHelper mDisplayHelper;
	private CheckBox mFollowers;

	private View mListHeaderBg;

	private View mListFooterBg;
	private View mListHeaderView;
	private View mListFooterView;
	private RecyclingImageView ustardetails_head;
	private TextView ustardetails_fans;
	private TextView ustardetails_nick;
	private Button ustardetails_makewish;
	private UstarItem mUstarItem;
	private ThreadClock mThreadUtil = new ThreadClock();
	private WishAdapter mBwillAdapter;
	private GoodsAdapter mGoodsAdapter;
	/**
	 * Set to true once the goods tab has started its first load, so later switches to that tab
	 * reuse the loaded list instead of reloading.
	 */
	private boolean mIsGoodsFirst;
	/**
	 * Same flag for the wish tab; while both flags are false, initShow picks the starting tab
	 * itself.
	 */
	private boolean mIsBwillFirst;
	/**
	 * Runs on the thread that creates the activity, so clock ticks coming from ThreadClock can
	 * touch the adapter safely from here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// CLOCK must match the what value sent from onClock.
			case SF.What.CLOCK:
				// Each tick redraws the goods rows from their current data; the wish list is not
				// refreshed by the clock.
				mGoodsAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	private WishDBAdapter mWishDal;
	private GoodsDBAdapter mGoodsDal;
	private UserCommon mUserCommon = new UserCommon();
	/**
	 * Tracks the visible tab; onRefresh and switchShowFooterView read it to decide which list and
	 * which backgrounds apply.
	 */
	private boolean mIsCurrentShowGoods = true;
	/**
	 * Lets initShow restart the clock only while the screen is in the foreground, because a
	 * details load can finish after onPause.
	 */
	private boolean mIsResumed;
	/**
	 * Positive action of the dialog shown after a successful follow; it offers to share a follow
	 * message that includes the star's nick.
	 */
	private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			share(StringFormat.format(UstarDetailsActivity.this,
					R.string.share_follow_star, mUstarItem.nick));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The star must already be stored globally by the caller; without it there is nothing to
		// show, so the screen closes at once.
		mUstarItem = GlobalCurrentData.getUstar();
		if (mUstarItem == null) {
			finish();
		} else {
			mWishDal = WishDBAdapter.getInstance(this);
			mGoodsDal = GoodsDBAdapter.getInstance(this);
			setContentView(R.layout.ustardetails);
			setTitleBar(R.id.ustardetails_titlebar);
			initView();
			initShow();
			// Full details are fetched only when the item lacks them; otherwise the data already
			// present is shown with no request.
			if (!mUstarItem.$hasDetails()) {
				new LoadDetailsAsyncTask().execute();
			}
		}
	}

	@Override
	public void onClock() {
		// Called off the main thread by ThreadClock; the message hands the tick to mHandler.
		mHandler.sendMessage(mHandler.obtainMessage(SF.What.CLOCK));
	}

	protected void onResume() {
		mIsResumed = true;
		// The clock runs only between onResume and onPause, so goods rows are not redrawn while
		// the screen is hidden.
		mThreadUtil.start(this);
		super.onResume();
		// A login change since the last visit can change per-user data such as the follow state,
		// so details are fetched again.
		if (mUserCommon.isLoginChanged()) {
			new LoadDetailsAsyncTask().execute();
		}
	}

	@Override
	protected void onPause() {
		mIsResumed = false;
		mThreadUtil.stop();
		super.onPause();
	}

	protected void initView() {
		mDisplayHelper = new DisplayHelper(this);
		getTitleBar().getButtonRight().setOnClickListener(this);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.ustardetails_list);
		ListView refreshableListView = listView.getRefreshableView();
		mListHeaderView = getLayoutInflater().inflate(
				R.layout.ustardetails_header, null);
		mListFooterView = getLayoutInflater().inflate(
				R.layout.ustardetails_footer, null);
		// Header and footer go on the inner ListView before any adapter is set, so they scroll
		// with the goods or wish rows.
		refreshableListView.addHeaderView(mListHeaderView);
		refreshableListView.addFooterView(mListFooterView);
		mViewDisplayPager = (XingyuanViewPager) findViewById(R.id.ustardetails_display_pager);
		// The pager keeps a 4:3 shape at full screen width, e.g. 1080 pixels wide gives 1080 * 3 /
		// 4 = 810 pixels tall.
		mViewDisplayPager.setLayoutParams(new RelativeLayout.LayoutParams(
				mDisplayHelper.getWidthPixels(), mDisplayHelper
						.getWidthPixels() * 3 / 4));
		mViewDisplayPageNo = (MagicTextView) findViewById(R.id.ustardetails_display_pageno);
		mFollowers = (CheckBox) findViewById(R.id.ustardetails_followers);
		mFollowers.setOnClickListener(this);
		ustardetails_head = (RecyclingImageView) findViewById(R.id.ustardetails_head);
		ustardetails_fans = (TextView) findViewById(R.id.ustardetails_fans);
		ustardetails_nick = (TextView) findViewById(R.id.ustardetails_nick);
		ustardetails_makewish = (Button) findViewById(R.id.ustardetails_makewish);
		ustardetails_makewish.setOnClickListener(this);
		ustardetails_goods_radio = (RadioButton) findViewById(R.id.ustardetails_goods_radio);
		ustardetails_goods_radio.setOnClickListener(this);
		ustardetails_wish_radio = (RadioButton) findViewById(R.id.ustardetails_wish_radio);
		ustardetails_wish_radio.setOnClickListener(this);
		mListHeaderBg = findViewById(R.id.ustardetails_list_header);
		mListFooterBg = findViewById(R.id.ustardetails_list_footer);
		mViewBackImage = (RecyclingImageView) findViewById(R.id.ustardetails_back);
		mPullListViewHelper = new PullToRefreshHelper<Integer, List<UserItem>>(
				listView, this);
		mPullListViewHelper.setTitleBar(getTitleBar());
		mGoodsAdapter = new GoodsAdapter(this, R.layout.ustardetails__goods_item);
		mBwillAdapter = new WishAdapter(this, R.layout.wish_item);
		ustardetails_wishprompt= (TextView) findViewById(R.id.ustardetails_wishprompt);
		ustardetails_wishprompt.setOnClickListener(this);
		ustardetails_wishhavent = (TextView) findViewById(R.id.ustardetails_wishhavent);
		// Underlines the "no wishes" link text; clicks on it open the wish publishing screen, as
		// the make-wish button does.
		ustardetails_wishhavent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ustardetails_wishhavent.setOnClickListener(this);
	}

	/**
	 * Can run more than once: on create, and again each time LoadDetailsAsyncTask copies fresh
	 * data into mUstarItem. Any exception is logged and the rest of the redraw is skipped.
	 */
	private void initShow() {
		try {
			TextViewUtil.setTextForSuffix(getTitleBar().getTextTitle(),
					mUstarItem.nick, R.string.suffix_ustardetails_title);
			ImageLoader
					.getInstance()
					.displayImage(
							mUstarItem.getHead048dp(),
							ustardetails_head,
							ImageLoaderOptionsHelper
										.getOptionsHead048dp(mUstarItem.isMale()));
			TextViewUtil.setText(ustardetails_nick, mUstarItem.nick);
			TextViewUtil.setTextForPrefix(ustardetails_fans,
					R.string.prefix_followers_count, mUstarItem.followersCount);
			// The follow checkbox stays hidden until details have been loaded, since only then is
			// the follow state known.
			ViewHelper.setVisibility(mFollowers, mUstarItem.$hasDetails());
			mFollowers.setChecked(mUstarItem.isFollowed());
			TextViewUtil.setText(mFollowers,
					mUstarItem.isFollowed() ? R.string.status_follow_have
							: R.string.status_follow_plus);
			ImageLoader.getInstance().displayImage(mUstarItem.backImage,
					mViewBackImage,
					ImageLoaderOptionsHelper.getOptionsUstarDisplay());
			// A star with at least one wish shows the prompt; with none it shows the underlined
			// link that leads to publishing a wish.
			if(mUstarItem.wishCount>0){
				ViewHelper.setVisibility(ustardetails_wishprompt, true);
				ViewHelper.setVisibility(ustardetails_wishhavent, false);
			}else{
				ViewHelper.setVisibility(ustardetails_wishprompt, false);
				ViewHelper.setVisibility(ustardetails_wishhavent, true);
			}
			if (mUstarItem.getDisplays() != null) {
				initShowDisplays();
			}
			// The starting tab is chosen only when neither tab has loaded yet, so a redraw after a
			// refresh keeps the tab already shown. performClick goes through onClick and so
			// through initShowContent.
			if (!mIsGoodsFirst && !mIsBwillFirst) {
				if(mUstarItem.goodsCount>0){
					ustardetails_goods_radio.performClick();
				}else{
					ustardetails_wish_radio.performClick();
				}
			}
			if (mIsResumed) {
				mThreadUtil.start(this);
			}
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
	}

	/**
	 * Builds a fresh adapter on each call and copies the star's displays into its list. With no
	 * displays the pager and page label keep their layout visibility.
	 */
	private void initShowDisplays() {
		List<DisplayItem> lstDisplay = mUstarItem.getDisplays();
		if (lstDisplay == null || lstDisplay.isEmpty()) {
			return;
		}
		mDisplayAdapter = new DisplayAdapter(this, R.layout.display_item);
		mDisplayList = mDisplayAdapter.getItemList();
		for (int i = 0; i < lstDisplay.size(); i++) {
			mDisplayList.add(lstDisplay.get(i));
		}
		// The label always starts at the first page, matching setCurrentItem(0) below.
		mViewDisplayPageNo.setText("1/" + mDisplayList.size());
		mViewPagerAdapter = new ViewPagerAdapter(mDisplayAdapter);
		mViewDisplayPager.setAdapter(mViewPagerAdapter);
		mViewDisplayPager.setCurrentItem(0);
		mViewDisplayPager.setVisibility(View.VISIBLE);
		mViewDisplayPageNo.setVisibility(View.VISIBLE);
		mViewDisplayPager.setOnPageChangeListener(new XingyuanViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The label updates while dragging. position is the 0-based left page, so index 2
				// of 5 shows "3/5".
				mViewDisplayPageNo.setText(new StringBuilder(
						String.valueOf(position + 1)).append("/")
						.append(mDisplayList.size()).toString());
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Swaps the list adapter for the chosen tab and starts a load only the first time that tab is
	 * shown; later switches show the rows already loaded.
	 */
	private void initShowContent(boolean isShowGoods) {
		mIsCurrentShowGoods = isShowGoods;
		if (isShowGoods) {
			mPullListViewHelper.setAdapter(mGoodsAdapter);
			if (!mIsGoodsFirst) {
				mIsGoodsFirst = true;
				mPullListViewHelper.load(SHOW_TYPE_GOODS);
			}
			// The footer view belongs only to the wish tab and is hidden while goods are shown.
			mListFooterView.setVisibility(View.GONE);
		} else {
			mPullListViewHelper.setAdapter(mBwillAdapter);
			if (!mIsBwillFirst) {
				mIsBwillFirst = true;
				mPullListViewHelper.load(SHOW_TYPE_BWISH);
			}
			mListFooterView.setVisibility(View.VISIBLE);
		}
		switchShowFooterView();
	}

	/**
	 * The header and footer backgrounds show only on the wish tab and only when it has at least
	 * one row; the goods tab never shows them.
	 */
	private void switchShowFooterView() {
		if (!mIsCurrentShowGoods) {
			if (mBwillAdapter.getCount() > 0) {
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

	private void share(String shareText) {
		// Shares only when the user is logged in; otherwise nothing is shared from here.
		if (UserCommon.isLoggedForword(this, UserCommon.REQUEST_CODE_CLICK_USTARDETAILS_SHARE)) {
			new ShareHelper().shareUstar(this, mUstarItem, shareText);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_right:
			share(StringFormat.format(this, R.string.share_share_ustar,
					mUstarItem.nick));
			break;
		// Both the underlined "no wishes" link and the make-wish button open the wish publishing
		// screen.
		case R.id.ustardetails_wishhavent:
		case R.id.ustardetails_makewish:
			IntentCommon.startReOrderToFront(this, WishPublishActivity.class);
			break;
		case R.id.ustardetails_goods_radio:
			initShowContent(true);
			// The display adapter exists only if the star had displays, hence the null check.
			if (mDisplayAdapter != null) {
				mDisplayAdapter.notifyDataSetInvalidated();
			}
			break;
		case R.id.ustardetails_wish_radio:
			initShowContent(false);
			if (mDisplayAdapter != null) {
				mDisplayAdapter.notifyDataSetInvalidated();
			}
			break;
		// The checkbox has already flipped its checked state by the time this runs; follow()
		// treats that new state as the requested one.
		case R.id.ustardetails_followers:
			follow();
			break;
		}
	}

	@Override
	public Integer onRefresh() {
		new LoadDetailsAsyncTask().execute();
		// Star details reload alongside the list. The returned type becomes showType of onRequest
		// for the visible tab.
		return (mIsCurrentShowGoods ? SHOW_TYPE_GOODS : SHOW_TYPE_BWISH);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List onRequest(Integer showType, int page, int pageSize) {
		List lstReturn = null;
		switch (showType) {
		case SHOW_TYPE_BWISH:
			try {
				String responseData = RequestHelper.getStarWishList(this,
						mUstarItem.id, page);
				JsonResult jsonResult = new JsonResult(responseData);
				if (jsonResult.isSuccess(this)) {
					List<WishItem> lstItem = JsonToItemHelper
							.toWishList(jsonResult);
					try {
						Where where = new Where();
						for (int i = 0; i < lstItem.size(); i++) {
							WishItem item = lstItem.get(i);
							where.setParam(new Param("id", Long.valueOf(item.id)));
							where.addParam(new Param("userId", GlobalCurrentData
									.getLoginId()));
							// A failure while caching is only logged; the server list is still
							// returned.
							mWishDal.existsUpdateOrInsert(item, where);
						}
					} catch (Exception ex) {
						Logggz.printStackTrace(ex);
					}
					lstReturn = lstItem;
					break;
				}
			} catch (final Exception e) {
				ToastShow.printStackTrace(this, e);
			}
			try {
				Where where = new Where();
				where.addParam(new Param("userId", GlobalCurrentData
						.getLoginId()));
				where.addParam(new Param("actorId", Long.valueOf(mUstarItem.id)));
				where.setPager(pageSize, page - 1);
				// Cached wishes are filtered by the logged-in user and the star's id; if this
				// query fails too, an empty list is returned.
				lstReturn = mWishDal.select(where);
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
				lstReturn = new ArrayList();
			}
			break;
		case SHOW_TYPE_GOODS:
			try {
				String responseData = RequestHelper
						.getStarGoodsList(this, mUstarItem.id, page);
				JsonResult jsonResult = new JsonResult(responseData);
				if (jsonResult.isSuccess(this)) {
					List<GoodsItem> lstItem = JsonToItemHelper
							.toGoodsList(jsonResult);
					for (GoodsItem good : lstItem) {
						// Each goods item is linked to the star before caching, so cached rows
						// carry their owner.
						good.owner = mUstarItem;
					}
					try {
						Where where = new Where();
						for (int i = 0; i < lstItem.size(); i++) {
							GoodsItem item = lstItem.get(i);
							where.setParam(new Param("id", Integer.valueOf(item.id)));
							where.addParam(new Param("userId", GlobalCurrentData
									.getLoginId()));
							mGoodsDal.existsUpdateOrInsert(item, where);
						}
					} catch (Exception ex) {
						Logggz.printStackTrace(ex);
					}
					lstReturn = lstItem;
					break;
				}
			} catch (final Exception e) {
				ToastShow.printStackTrace(this, e);
			}
			try {
				Where where = new Where();
				where.addParam(new Param("userId", GlobalCurrentData
						.getLoginId()));
				where.addParam(new Param("actorId", Long.valueOf(mUstarItem.id)));
				where.setPager(pageSize, page - 1);
				lstReturn = mGoodsDal.select(where);
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
				lstReturn = new ArrayList();
			}
			break;
		default:
			lstReturn = new ArrayList();
			break;
		}

		return lstReturn;
	}

	/**
	 * Runs after a list load ends; the footer backgrounds follow the new wish count.
	 */
	@Override
	public void onFinish() {
		switchShowFooterView();
	}

	/**
	 * Shows the title bar progress, fetches the star's details in the background, then updates the
	 * screen on the main thread. The progress bar is hidden in every outcome.
	 */
	private class LoadDetailsAsyncTask extends AsyncTask<Integer, Integer, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			getTitleBar().showProgressBar();
		};

		@Override
		protected String doInBackground(Integer... params) {
			return RequestHelper.getStarDetails(
					UstarDetailsActivity.this, mUstarItem.id);
		}

		protected void onPostExecute(String responseData) {
			super.onPostExecute(responseData);
			UstarItem loaded = null;
			try {
				// The server reply is parsed only while the network is reported connected; a parse
				// or cache error leaves loaded null and leads to the cached copy.
				if (GlobalApplication.getInstance().getNetworkState()
						.connected()) {
					JsonResult jsonResult = new JsonResult(responseData);
					if (jsonResult.isSuccess(UstarDetailsActivity.this)) {
						loaded = JsonToItemHelper.toUstarItem(jsonResult);
						Where where = new Where("id", Long.valueOf(mUstarItem.id));
						where.addParam(new Param("userId", GlobalCurrentData
								.getLoginId()));
						UstarDBAdapter.getInstance(UstarDetailsActivity.this)
								.existsUpdateOrInsert(loaded, where);
						// Marks details as present so a later onCreate for this item skips the
						// request.
						mUstarItem.$hasDetails(true);
					}
				}
			} catch (Exception ex) {
			}
			// When the server gave nothing, the cached row for this star and user is used; if none
			// exists, the screen keeps its current data.
			if (loaded == null) {
				try {
					Where where = new Where("id", Long.valueOf(mUstarItem.id));
					where.addParam(new Param("userId", GlobalCurrentData
							.getLoginId()));
					loaded = UstarDBAdapter
							.getInstance(UstarDetailsActivity.this).get(where);
				} catch (Exception ex) {
				}
			}
			if (loaded != null) {
				try {
					// The data is copied into the existing item rather than replacing it, so
					// holders of mUstarItem see the update. initShow then redraws and keeps the
					// tab that is already shown.
					loaded.copyto(mUstarItem);
					GlobalCurrentData.setUstar(mUstarItem);
					initShow();
				} catch (final Exception e) {
					ToastShow.printStackTrace(UstarDetailsActivity.this, e);
				}
			}
			getTitleBar().hideProgressBar();
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Logged in: the new checkbox state is applied to the screen at once and then sent to the
	 * server. Not logged in: the click is undone by flipping the checkbox back.
	 */
	private void follow() {
		if (UserCommon.isLoggedForword(this, UserCommon.REQUEST_CODE_CLICK_FOLLOW_STAR)) {
			refreshViewShow(mUstarItem, mFollowers);
			new FollowStarAsyncTask(mUstarItem, mFollowers).execute();
		} else {
			mFollowers.setChecked(!mFollowers.isChecked());
		}
	}

	/**
	 * Applies the checkbox state to the item and moves the follower count one step, e.g. 10
	 * becomes 11 on check. A later revert unchecks it and brings it back to 10.
	 */
	private void refreshViewShow(UstarItem item, CheckBox v) {
		item.isFollowed(v.isChecked());
		item.followersCount += v.isChecked() ? 1 : -1;
		TextViewUtil.setTextForPrefix(ustardetails_fans,
				R.string.prefix_followers_count, mUstarItem.followersCount);
		mFollowers.setChecked(mUstarItem.isFollowed());
		TextViewUtil.setText(mFollowers,
				mUstarItem.isFollowed() ? R.string.status_follow_have
						: R.string.status_follow_plus);
	}

	/**
	 * Sends the follow or unfollow request for the state already shown, then either confirms it or
	 * reverts it.
	 */
	private class FollowStarAsyncTask extends AsyncTask<String, Integer, String> {

		private UstarItem mStarItem;
		private CheckBox mCheckBox;

		public FollowStarAsyncTask(UstarItem item, CheckBox v) {
			mStarItem = item;
			mCheckBox = v;
		}

		@Override
		protected String doInBackground(String... params) {
			// The item's follow flag was already set by refreshViewShow, so the request asks for
			// the state now shown.
			return RequestHelper.getFollowStar(
					UstarDetailsActivity.this, mStarItem.id,
					mStarItem.isFollowed());
		}

		@Override
		protected void onPostExecute(String responseData) {
			try {
				JsonResult jsonResult = new JsonResult(responseData);
				if (jsonResult.isSuccess(UstarDetailsActivity.this)) {
					// Only a successful follow, not an unfollow, saves the star to the cache, sets
					// RESULT_OK for the caller and offers to share. The details flag is cleared
					// while saving and set again in memory afterwards.
					if (mCheckBox.isChecked()) {
						mUstarItem.$hasDetails(false);
						Where where = new Where("id", Long.valueOf(mUstarItem.id));
						where.addParam(new Param("userId", GlobalCurrentData
								.getLoginId()));
						UstarDBAdapter.getInstance(UstarDetailsActivity.this)
								.existsUpdateOrInsert(mUstarItem, where);
						mUstarItem.$hasDetails(true);
						setResult(RESULT_OK);
						DialogHelper
								.showDialog(
										UstarDetailsActivity.this,
										R.string.dialog_message_follow_success_share,
										null, mOnClickListener);
					}
					// Any successful reply returns here, so the revert below runs only after a
					// failed reply or an error.
					return;
				} else {
					DialogHelper.showDialog(UstarDetailsActivity.this,
							jsonResult.getMessage());
				}
			} catch (final Exception e) {
				ToastShow.printStackTrace(UstarDetailsActivity.this, e);
			}
			// Request failed: revert the optimistic follow state
			mCheckBox.setChecked(!mCheckBox.isChecked());
			// Undoes the optimistic count change made in follow(), going through the same path
			// with the checkbox now flipped back.
			refreshViewShow(mStarItem, mCheckBox);
		}
	}

	@Override
	public void onClose() {
	}

	@Override
	public boolean isClock() {
		return true;
	}
}
