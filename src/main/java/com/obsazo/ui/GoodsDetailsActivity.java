/*
 * Shows the goods item held in GlobalCurrentData as a detail screen: an image pager, price and
 * stock rows, HTML details, one bottom action button, and a paged comment list under a header.
 * onCreate builds the views and calls initShow, which fills them all from mGoodsItem.
 * LoadDetailsAsyncTask fetches fresh details, copies them into that same shared object, caches
 * them in the goods table and calls initShow again. PullToRefreshHelper pulls comment pages
 * through onRequest, which stores each fetched page in the local comment table and reads from that
 * table when the request yields nothing. A ThreadClock, started in onResume and stopped in
 * onPause, posts ticks to mHandler, which redraws the countdown and reloads details once it runs
 * out; actions that need a login resume in onActivityResult.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import com.obsazo.db.GoodsCommentDBAdapter;
import com.obsazo.db.GoodsDBAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.share.ShareHelper;
import com.obsazo.ui.adapter.CommentAdapter;
import com.obsazo.ui.adapter.DisplayAdapter;
import com.obsazo.ui.adapter.ViewPagerAdapter;
import com.obsazo.ui.model.CommentItem;
import com.obsazo.ui.model.CommentItemCreatedComparator;
import com.obsazo.ui.model.DisplayItem;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.GoodsStyleItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.ui.model.ViewItem;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.MagicTextView;
import com.obsazo.widget.TextViewUtil;
import com.obsazo.widget.MelviriaProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.app.ViewHelper;
import mobi.melviria.common.sqlite.Order;
import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.DateTimeFormat;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;
import mobi.melviria.common.util.StringUtil;
import mobi.melviria.common.util.ThreadClock;

/**
 * Serves as its own click listener, clock callback and pull-to-refresh data source. Its own
 * OnScrollListener methods are empty; the header pinning is done by the anonymous listener
 * registered in initView.
 */
public class GoodsDetailsActivity extends BaseActivity implements
		View.OnClickListener, ThreadClock.RunnableClock,
		PullToRefreshHelper.OnChangedListener<Integer, List<CommentItem>>, AbsListView.OnScrollListener {
	/**
	 * Holds two titles in the title bar. The first is shown while the header is on screen, and the
	 * second (the item name) once the price row scrolls up under the title bar.
	 */
	private ViewFlipper mFlipper;
	private TextView mTextViewTitle0;
	private TextView mTextViewTitle1;

	/**
	 * Default image laid under the display pager, loaded from viewImage on every initShow.
	 */
	private RecyclingImageView mViewBackImage;
	private XingyuanViewPager mViewDisplayPager;
	private MagicTextView mViewDisplayPageNo;
	private ViewPagerAdapter mViewPagerAdapter;
	private DisplayAdapter mDisplayAdapter;
	/**
	 * The same list the DisplayAdapter renders. The page listener reads its size for the "n/total"
	 * label.
	 */
	private List<DisplayItem> mDisplayList;

	/**
	 * Two copies of the price and stock row. The scroll copy moves with the list header. The
	 * static copy stays fixed and is shown in its place once the scroll copy reaches the title
	 * bar. initShow fills the scroll copy and mirrors each text onto the static one.
	 */
	private View goodsdetails_countprice_scroll;
	private View goodsdetails_countprice_static;
	private TextView mViewName;
	private TextView mViewSummary, mViewStaticPriceLbl, mViewStaticPrice;
	private TextView mViewScrollPrice, mViewScrollRemain, mViewScrollUnint,
			mViewScrollPriceLbl;
	private TextView mViewStaticRemain, mViewStaticUnint;

	private LinearLayout mViewScrollOrigPriceLnr;
	private TextView mViewScrollOrigPrice;
	private LinearLayout mViewScrollMaxBuyCountLnr;
	private TextView mViewScrollMaxBuyCount;
	private LinearLayout mViewStaticOrigPriceLnr;
	private TextView mViewStaticOrigPrice;
	private LinearLayout mViewStaticMaxBuyCountLnr;
	private TextView mViewStaticMaxBuyCount;

	private LinearLayout goodsdetails_more_layout;
	private RecyclingImageView goodsdetails_ustarhead;
	private TextView goodsdetails_comment_publish;
	private TextView mDetailsText, goodsdetails_statusbar, goodsdetails_countdown;
	private LinearLayout goodsdetails_bottom_lnr;
	private Button goodsdetails_bottombtn_pruple;
	private Button goodsdetails_bottombtn_gray;
	private Button goodsdetails_bottombtn_green;
	private TextView goodsdetails_more;

	/**
	 * Refreshed from GlobalCurrentData at the start of every onResume. initShow hides the whole
	 * bottom bar when this user is a star.
	 */
	private UserItem mLogin;
	/**
	 * Asked in onResume whether the login changed since the last check. A change forces a fresh
	 * details load.
	 */
	private UserCommon mUserCommon = new UserCommon();
	/**
	 * The same object GlobalCurrentData.getGoods() returned. Loads write into it through copyto
	 * and never replace the reference.
	 */
	private GoodsItem mGoodsItem;
	private CommentAdapter mCommentAdapter;
	/**
	 * Re-sorts the shared comment list after a comment is published.
	 */
	private CommentItemCreatedComparator mCommentDateComparator = new CommentItemCreatedComparator();
	/**
	 * Table adapter for comments, despite the field name. Goods details are cached separately
	 * through GoodsDBAdapter.getInstance.
	 */
	private GoodsCommentDBAdapter mGoodsDBAdapter;
	/**
	 * Drives the comment list paging and calls back into onRefresh and onRequest.
	 */
	private PullToRefreshHelper<Integer, List<CommentItem>> mPullListViewHelper;
	private ThreadClock mThreadClock = new ThreadClock();
	/**
	 * Countdown to the end of sale. It is built only for items of demo type none that have no
	 * arrival countdown. mHandler prefers mGoodsItem.countdown when both exist.
	 */
	private ViewItem mDeadlineCountdown;
	private DisplayHelper mDisplayHelper;

	/**
	 * Pixel size of a resource dimension. onScroll subtracts it so the static price row takes over
	 * slightly before the scroll row reaches the title bar.
	 */
	private int mDisplayRhythm48dp;
	/**
	 * True while the flipper shows its second title. onScroll fires many times per gesture, and
	 * this flag keeps the flip animation to once per crossing.
	 */
	private boolean mIsFlipperNext;
	/**
	 * Makes the cached comment page load only on the first onResume, not after every return to
	 * this screen.
	 */
	private boolean mIsFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a current goods item there is nothing to show, so the activity closes before any
		// view is inflated.
		mGoodsItem = GlobalCurrentData.getGoods();
		if (mGoodsItem == null) {
			finish();
		} else {
			mGoodsDBAdapter = GoodsCommentDBAdapter.getInstance(this);
			setContentView(R.layout.goodsdetails);
			setTitleBar(R.id.goodsdetails_titlebar);
			initView();
			// initShow runs at once with whatever the item already holds. The bottom bar stays
			// hidden until details are present.
			initShow();

			// Details are fetched only when the item lacks them. A later login change or a
			// pull-to-refresh fetches them again.
			if (!mGoodsItem.$hasDetails()) {
				new LoadDetailsAsyncTask().execute();
			}
		}
	}

	private void initView() {
		mDisplayHelper = new DisplayHelper(this);
		mDisplayRhythm48dp = getResources().getDimensionPixelSize(R.dimen.Rhythm48dp);
		
		// The right title button starts sharing, handled in onClick.
		getTitleBar().getButtonRight().setOnClickListener(this);
		View flipper_title = LayoutInflater.from(this).inflate(
				R.layout.flipper_title, null);
		getTitleBar().setCustomView(flipper_title);
		mFlipper = (ViewFlipper) flipper_title
				.findViewById(R.id.flipper_title_flipper);
		mTextViewTitle0 = (TextView) flipper_title
				.findViewById(R.id.flipper_title_0);
		mTextViewTitle1 = (TextView) flipper_title
				.findViewById(R.id.flipper_title_1);

		// All goods views live in the header layout added to the comment list, so they scroll
		// together with the comments.
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.goodsdetails_list);
		ListView refreshableListView = listView.getRefreshableView();
		refreshableListView.addHeaderView(getLayoutInflater().inflate(
				R.layout.goodsdetails_header, null));

		mViewDisplayPager = (XingyuanViewPager) findViewById(R.id.goodsdetails_display_pager);
		// The pager gets a 4:3 box across the full screen width. For example, a 1080 px wide
		// screen gives 1080 × 810.
		mViewDisplayPager.setLayoutParams(new RelativeLayout.LayoutParams(mDisplayHelper.getWidthPixels(), mDisplayHelper.getWidthPixels()*3/4));
		mViewDisplayPageNo = (MagicTextView) findViewById(R.id.goodsdetails_display_pageno);
		mViewBackImage = (RecyclingImageView) findViewById(R.id.goodsdetails_dftimage);

		goodsdetails_countprice_scroll = findViewById(R.id.goodsdetails_countprice_scroll);
		goodsdetails_countprice_static = findViewById(R.id.goodsdetails_countprice_static);

		mViewName = (TextView) findViewById(R.id.goodsdetails_name);

		mViewScrollPriceLbl = (TextView) goodsdetails_countprice_scroll
				.findViewById(R.id.goodsdetails_price_lbl);
		mViewScrollPrice = (TextView) goodsdetails_countprice_scroll
				.findViewById(R.id.goodsdetails_price);
		mViewScrollRemain = (TextView) goodsdetails_countprice_scroll
				.findViewById(R.id.goodsdetails_remain);
		mViewScrollUnint = (TextView) goodsdetails_countprice_scroll
				.findViewById(R.id.goodsdetails_remain_unit);

		mViewScrollOrigPriceLnr = (LinearLayout) goodsdetails_countprice_scroll
				.findViewById(R.id.goodsdetails_origprice_lnr);
		mViewScrollOrigPrice = (TextView) goodsdetails_countprice_scroll
				.findViewById(R.id.goodsdetails_origprice);
		// The original price is drawn struck through, here and in the static copy below.
		mViewScrollOrigPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		mViewScrollMaxBuyCountLnr = (LinearLayout) goodsdetails_countprice_scroll
				.findViewById(R.id.goodsdetails_maxbuycount_lnr);
		mViewScrollMaxBuyCount = (TextView) goodsdetails_countprice_scroll
				.findViewById(R.id.goodsdetails_maxbuycount);

		mViewStaticPriceLbl = (TextView) goodsdetails_countprice_static
				.findViewById(R.id.goodsdetails_price_lbl);
		mViewStaticPrice = (TextView) goodsdetails_countprice_static
				.findViewById(R.id.goodsdetails_price);
		mViewStaticRemain = (TextView) goodsdetails_countprice_static
				.findViewById(R.id.goodsdetails_remain);
		mViewStaticUnint = (TextView) goodsdetails_countprice_static
				.findViewById(R.id.goodsdetails_remain_unit);

		mViewStaticOrigPriceLnr = (LinearLayout) goodsdetails_countprice_static
				.findViewById(R.id.goodsdetails_origprice_lnr);
		mViewStaticOrigPrice = (TextView) goodsdetails_countprice_static
				.findViewById(R.id.goodsdetails_origprice);
		mViewStaticOrigPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		mViewStaticMaxBuyCountLnr = (LinearLayout) goodsdetails_countprice_static
				.findViewById(R.id.goodsdetails_maxbuycount_lnr);
		mViewStaticMaxBuyCount = (TextView) goodsdetails_countprice_static
				.findViewById(R.id.goodsdetails_maxbuycount);

		goodsdetails_ustarhead = (RecyclingImageView) findViewById(R.id.goodsdetails_ustarhead);
		goodsdetails_ustarhead.setOnClickListener(this);
		goodsdetails_comment_publish = (TextView) findViewById(R.id.goodsdetails_comment_publish);
		goodsdetails_comment_publish.setOnClickListener(this);

		mDetailsText = (TextView) findViewById(R.id.goodsdetails_details);
		goodsdetails_statusbar = (TextView) findViewById(R.id.goodsdetails_statusbar);
		goodsdetails_countdown = (TextView) findViewById(R.id.goodsdetails_countdown);
		goodsdetails_bottom_lnr = (LinearLayout) findViewById(R.id.goodsdetails_bottom_lnr);

		goodsdetails_bottombtn_pruple = (Button) findViewById(R.id.goodsdetails_bottombtn_pruple);
		goodsdetails_bottombtn_gray = (Button) findViewById(R.id.goodsdetails_bottombtn_gray);
		goodsdetails_bottombtn_green = (Button) findViewById(R.id.goodsdetails_bottombtn_green);

		mViewSummary = (TextView) findViewById(R.id.goodsdetails_summary);

		goodsdetails_more_layout = (LinearLayout) findViewById(R.id.goodsdetails_more_layout);
		goodsdetails_more = (TextView) findViewById(R.id.goodsdetails_moregoods);
		goodsdetails_more.setOnClickListener(this);

		// setOnScrollListener2 is used so this pinning logic gets scroll events apart from the
		// helper's own listener.
		listView.setOnScrollListener2(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int[] scroll = new int[2];
				int[] titlebar = new int[2];
				goodsdetails_countprice_scroll.getLocationOnScreen(scroll);
				getTitleBar().getLocationOnScreen(titlebar);
				// Compares screen y positions. For example, with the scroll row at 200, a 48dp
				// offset of 144 and the title bar at 75, 56 ≤ 75, so the row counts as pinned. At
				// 300 the result is 156 > 75, so it does not.
				if ((scroll[1]-mDisplayRhythm48dp) <= titlebar[1]) {
					// Wish items keep both price rows as initShow left them, which is hidden, so
					// only the title flips for them.
					if(!mGoodsItem.isDemoTypeWish()){
						goodsdetails_countprice_scroll.setVisibility(View.INVISIBLE);
						goodsdetails_countprice_static.setVisibility(View.VISIBLE);
					}
					// Flip forward only from the first title. The mirror check below flips back
					// only from the second, so each crossing animates once.
					if (mIsFlipperNext == false) {
						mFlipper.setInAnimation(AnimationUtils.loadAnimation(
								GoodsDetailsActivity.this,
								R.anim.flipper_push_up_in));
						mFlipper.setOutAnimation(AnimationUtils.loadAnimation(
								GoodsDetailsActivity.this,
								R.anim.flipper_push_up_out));
						mFlipper.showNext();
						mIsFlipperNext = true;
					}
				} else {
					if(!mGoodsItem.isDemoTypeWish()){
						goodsdetails_countprice_scroll.setVisibility(View.VISIBLE);
						goodsdetails_countprice_static.setVisibility(View.GONE);
					}
					if (mIsFlipperNext == true) {
						mFlipper.setInAnimation(AnimationUtils.loadAnimation(
								GoodsDetailsActivity.this,
								R.anim.flipper_push_down_in));
						mFlipper.setOutAnimation(AnimationUtils.loadAnimation(
								GoodsDetailsActivity.this,
								R.anim.flipper_push_down_out));
						mFlipper.showPrevious();
						mIsFlipperNext = false;
					}
				}
			}
		});
		// The helper calls back into this activity for refresh and paged comment requests.
		mPullListViewHelper = new PullToRefreshHelper<Integer, List<CommentItem>>(
				listView, this);
		mPullListViewHelper.setTitleBar(getTitleBar());
		mCommentAdapter = new CommentAdapter(this, R.layout.comment_item);
		mPullListViewHelper.setAdapter(mCommentAdapter);
		// The adapter's list is published to GlobalCurrentData. The REQUEST_CODE_PUBLISH_COMMENT
		// result path sorts the list read back from there and then invalidates this adapter.
		GlobalCurrentData.setCommentList(mCommentAdapter.getItemList());
		refreshableListView.setAdapter(mCommentAdapter);
	}

	private void initFlipperTitle() {
		// A server title wins. Otherwise a fixed title is chosen by whether the item is a wish.
		if (!StringUtil.isNullOrEmpty(mGoodsItem.getTitle())) {
			mTextViewTitle0.setText(mGoodsItem.getTitle());
		} else {
			if(!mGoodsItem.isDemoTypeWish()){
				mTextViewTitle0.setText(R.string.title_goodsdetails_goods);
			}else{
				mTextViewTitle0.setText(R.string.title_goodsdetails_votive);
			}
		}
		mTextViewTitle1.setText(mGoodsItem.name);
	}

	private void initShow() {
		// Any exception stops the fill where it happened and is only logged, so the screen can
		// stay partly filled.
		try {
			initFlipperTitle();

			if (mGoodsItem.goodsStyles() != null) {
				initShowDisplays();
			}

			// Both images are reloaded on each call, because initShow runs again after every
			// successful load.
			ImageLoader.getInstance().displayImage(mGoodsItem.viewImage,
					mViewBackImage,
					ImageLoaderOptionsHelper.getOptionsGoodsDisplay());

			ImageLoader.getInstance().displayImage(mGoodsItem.owner.getHead048dp(),
					goodsdetails_ustarhead,
					ImageLoaderOptionsHelper.getOptionsHead048dp(mGoodsItem.owner.isMale()));

			TextViewUtil.setText(mViewName, mGoodsItem.name);
			TextViewUtil.setText(mViewSummary, mGoodsItem.summary);
			mDetailsText.setText(Html.fromHtml(mGoodsItem.details));

			mViewScrollPrice.setText(getString(R.string.prefix_renminbi)
					+ mGoodsItem.price);
			// Every static view takes its text from the scroll view once that is set, so the two
			// rows always match.
			mViewStaticPrice.setText(mViewScrollPrice.getText());

			TextViewUtil.setText(mViewScrollRemain, mGoodsItem.getRemainCount() + " ");
			mViewStaticRemain.setText(mViewScrollRemain.getText());
			// Goods types not listed here leave the unit label with its previous text.
			switch (mGoodsItem.goodsTypeId) {
			case GoodsItem.TYPE_ONSITE:
				mViewScrollUnint
						.setText(getString(R.string.suffix_unit_goods_onsite));

				break;
			case GoodsItem.TYPE_PHYSICAL:
				mViewScrollUnint
						.setText(getString(R.string.suffix_unit_goods_physical));

				break;
			case GoodsItem.TYPE_INAPP_VOICE:
			case GoodsItem.TYPE_INAPP_VIDEO:
				mViewScrollUnint
						.setText(getString(R.string.suffix_unit_goods_inapp));

				break;
			}
			mViewStaticUnint.setText(mViewScrollUnint.getText());

			// Optional rows are hidden first so a reload that drops a value hides the row again.
			mViewScrollOrigPriceLnr.setVisibility(View.GONE);
			mViewScrollMaxBuyCountLnr.setVisibility(View.GONE);
			mViewStaticOrigPriceLnr.setVisibility(View.GONE);
			mViewStaticMaxBuyCountLnr.setVisibility(View.GONE);

			// With an original price, the label reads as the current price next to it. Otherwise
			// the label reads as a unit price.
			if (mGoodsItem.origPrice > 0) {
				mViewScrollOrigPriceLnr.setVisibility(View.VISIBLE);
				mViewStaticOrigPriceLnr.setVisibility(View.VISIBLE);

				TextViewUtil.setText(mViewScrollOrigPrice, getString(R.string.prefix_renminbi)
						+ mGoodsItem.origPrice);
				mViewStaticOrigPrice.setText(mViewScrollOrigPrice.getText());
				mViewScrollPriceLbl.setText(R.string.label_goods_currprice);
				mViewStaticPriceLbl.setText(mViewScrollPriceLbl.getText());
			} else {
				mViewScrollPriceLbl.setText(R.string.label_goods_unitprice);
				mViewStaticPriceLbl.setText(mViewScrollPriceLbl.getText());
			}

			if (mGoodsItem.getMaxBuyCount() > 0) {
				mViewScrollMaxBuyCountLnr.setVisibility(View.VISIBLE);
				mViewStaticMaxBuyCountLnr.setVisibility(View.VISIBLE);

				// A hint from the server is used as the format pattern for the max count. Without
				// one, a string resource is used.
				if (!StringUtil.isNullOrEmpty(mGoodsItem.getMaxBuyCountHint())) {
					TextViewUtil.setText(mViewScrollMaxBuyCount,
							StringFormat.format(mGoodsItem.getMaxBuyCountHint(),
									mGoodsItem.getMaxBuyCount()));
				} else {
					TextViewUtil.setText(mViewScrollMaxBuyCount,
							StringFormat.format(this,
									R.string.format_goodsdetails_maxbuycount,
									mGoodsItem.getMaxBuyCount()));
				}
				mViewStaticMaxBuyCount.setText(mViewScrollMaxBuyCount.getText());
			}

			goodsdetails_statusbar.setVisibility(View.GONE);
			goodsdetails_countdown.setVisibility(View.GONE);
			if (mGoodsItem.statusbar != null) {
				goodsdetails_statusbar.setVisibility(View.VISIBLE);

				mGoodsItem.statusbar.apply(goodsdetails_statusbar);
			}

			// A server link button decides the "more goods" row, which copies whatever visibility
			// apply left on the link. Without one, the row shows only when the owner has two or
			// more goods.
			if (mGoodsItem.lnkbutton != null) {
				mGoodsItem.lnkbutton.apply(goodsdetails_more);
				goodsdetails_more_layout.setVisibility(goodsdetails_more.getVisibility());
			} else {
				ViewHelper
						.setVisibility(goodsdetails_more_layout, (mGoodsItem.owner.goodsCount > 1));

				if (mGoodsItem.owner.goodsCount > 1) {
					goodsdetails_more
							.setText(StringFormat.format(
									getString(R.string.format_goodsdetails_link_star_more_goods),
									mGoodsItem.owner.nick));
				}
			}
			
			if (mLogin != null && mLogin.isStar()) {
				goodsdetails_bottom_lnr.setVisibility(View.GONE);
			} else {
				if (!mGoodsItem.$hasDetails()) {
					goodsdetails_bottom_lnr.setVisibility(View.GONE);
				} else {
					goodsdetails_bottom_lnr.setVisibility(View.VISIBLE);

					// All three buttons are reset because initShow runs again after each load, and
					// a button shown earlier must not stay visible or disabled.
					goodsdetails_bottombtn_gray.setVisibility(View.GONE);
					goodsdetails_bottombtn_green.setVisibility(View.GONE);
					goodsdetails_bottombtn_pruple.setVisibility(View.GONE);
					goodsdetails_bottombtn_gray.setEnabled(true);
					goodsdetails_bottombtn_green.setEnabled(true);
					goodsdetails_bottombtn_pruple.setEnabled(true);
					goodsdetails_bottombtn_gray.setText("");
					goodsdetails_bottombtn_green.setText("");
					goodsdetails_bottombtn_pruple.setText("");

					// A bottombtn that is already set is applied as is. Otherwise one is built
					// from the item state. The result is stored on the item, so later passes reuse
					// it.
					if (mGoodsItem.bottombtn == null) {
						// Wish items hide both price rows and get a purple button whose event
						// carries the owner as JSON.
						if (mGoodsItem.isDemoTypeWish()) {
							goodsdetails_countprice_scroll.setVisibility(View.GONE);
							goodsdetails_countprice_static.setVisibility(View.GONE);
							mGoodsItem.bottombtn = new ViewItem();
							mGoodsItem.bottombtn
									.setViewStyleId(ViewItem.ViewStyle.GOODS_DETAILS_BOTTOMBTN_PURPLE);
							mGoodsItem.bottombtn
									.setText(getString(R.string.button_text_goodsdatails_havewish));
							mGoodsItem.bottombtn
									.setViewEventId(ViewItem.ViewEvent.VIEW_EVENT_WISHPUBLISH);
							mGoodsItem.bottombtn
									.setViewEventArgs(GlobalApplication
											.getGson().toJson(mGoodsItem.owner));
						} else {
							goodsdetails_countprice_scroll.setVisibility(View.VISIBLE);
							goodsdetails_countprice_static.setVisibility(View.GONE);
							mGoodsItem.bottombtn = new ViewItem();
							// Snap items not yet arrived get a disabled button and a countdown to
							// arrival. Every branch below that blocks buying uses the same
							// setEnabled(ViewItem.ENABLED_FALSE).
							if(mGoodsItem.isDemoTypeSnap() && mGoodsItem.getArrivalTimeLeftMin()>0){								
								mGoodsItem.bottombtn.setViewStyleId(ViewItem.ViewStyle.GOODS_DETAILS_BOTTOMBTN_PURPLE);
								mGoodsItem.bottombtn.setEnabled(ViewItem.ENABLED_FALSE);
								mGoodsItem.bottombtn.setText(getString(R.string.button_text_goodsdatails_staytuned));
								mGoodsItem.bottombtn.setViewEventId(ViewItem.ViewEvent.VIEW_EVENT_WISHPUBLISH);
								mGoodsItem.bottombtn.setViewEventArgs(GlobalApplication.getGson().toJson(
										mGoodsItem.owner));
								
								mGoodsItem.countdown = new ViewItem();
								mGoodsItem.countdown.setDeadline(mGoodsItem.getArrivalTime());
								mGoodsItem.countdown.setLefttime(mGoodsItem.getArrivalTimeLeftMin());
								mGoodsItem.countdown.setText(getString(R.string.goods_item_countdown_text_startup));
							}else{
								// For demo type none, an arrival still ahead takes precedence. For
								// example, arrival left 0 with sale time left above 0 builds the
								// deadline countdown. Both at 0 clear it.
								if (mGoodsItem.isDemoTypeNone()) {
									if (mGoodsItem.getArrivalTimeLeftMin() > 0) {
										mGoodsItem.countdown = new ViewItem();
										mGoodsItem.countdown.setDeadline(mGoodsItem.getArrivalTime());
										mGoodsItem.countdown.setLefttime(mGoodsItem.getArrivalTimeLeftMin());
										mGoodsItem.countdown
												.setText(getString(R.string.goods_item_countdown_text_arrival));
									} else if (mGoodsItem.getLefttimeMin() > 0) {
										mDeadlineCountdown = new ViewItem();
										mDeadlineCountdown.setVisible(mGoodsItem.getDeadlineShow());
										mDeadlineCountdown.setDeadline(mGoodsItem.getDeadline());
										mDeadlineCountdown.setLefttime(mGoodsItem.getLefttimeMin());
										mDeadlineCountdown
												.setText(getString(R.string.goods_item_countdown_text_finish));
									} else {
										mDeadlineCountdown = null;
									}
								}
	
								// Buy-now is the default. The unpaid, sold-out, period and limit
								// checks below overwrite it.
								mGoodsItem.bottombtn.setViewStyleId(ViewItem.ViewStyle.GOODS_DETAILS_BOTTOMBTN_PURPLE);
								mGoodsItem.bottombtn
										.setViewEventId(ViewItem.ViewEvent.VIEW_EVENT_BUYNOW);
								mGoodsItem.bottombtn
										.setViewEventArgs(GlobalApplication
												.getGson().toJson(mGoodsItem));
	
								if (mGoodsItem.goodsTypeId != GoodsItem.TYPE_PHYSICAL) {
									mGoodsItem.bottombtn
											.setText(getString(R.string.button_text_goodsdatails_buynow_no_physical));
								} else {
									mGoodsItem.bottombtn
											.setText(getString(R.string.button_text_goodsdatails_buynow_is_physical));
								}
	
								// A pending order turns the button green and opens that order. For
								// example, an unpaid order id of 42 gives args {'id':42}.
								if (mGoodsItem.isHasUnpaid()) {
									mGoodsItem.bottombtn
											.setViewStyleId(ViewItem.ViewStyle.GOODS_DETAILS_BOTTOMBTN_GREEN);
									mGoodsItem.bottombtn
											.setText(getString(R.string.button_text_goodsdetails_paynow));
									mGoodsItem.bottombtn
											.setViewEventId(ViewItem.ViewEvent.VIEW_EVENT_ORDERDETAILS);
									mGoodsItem.bottombtn
											.setViewEventArgs("{'id':"
													+ mGoodsItem
															.getUnpaidOrderId()
													+ "}");
								} else {
									if (!mGoodsItem.isCountValid()) {
										// With arrival notices supported, a gray button toggles
										// the subscription according to the current state.
										if(mGoodsItem.isSupportedArrivalNotice()){
											mGoodsItem.bottombtn.setViewStyleId(ViewItem.ViewStyle.GOODS_DETAILS_BOTTOMBTN_GRAY);
											if(mGoodsItem.isSubcribedArrivalNotice()){
												mGoodsItem.bottombtn.setViewEventId(ViewItem.ViewEvent.VIEW_EVENT_UNSUBSCRIBE);
												mGoodsItem.bottombtn.setText(getString(R.string.button_text_goodsdetails_notice_added));
											}else{
												mGoodsItem.bottombtn.setViewEventId(ViewItem.ViewEvent.VIEW_EVENT_SUBSCRIBE);
												mGoodsItem.bottombtn.setText(getString(R.string.button_text_goodsdetails_notice));
											}
											mGoodsItem.bottombtn.setViewEventArgs(GlobalApplication.getGson().toJson(
													mGoodsItem));
										}else{
											mGoodsItem.bottombtn
													.setViewStyleId(ViewItem.ViewStyle.GOODS_DETAILS_BOTTOMBTN_PURPLE);
											// 状态1（已卖完）
											mGoodsItem.bottombtn.setEnabled(ViewItem.ENABLED_FALSE);
											if (mGoodsItem.getUnpaidCount() > 0) {
												mGoodsItem.bottombtn
														.setText(StringFormat
																.format(GoodsDetailsActivity.this,
																		R.string.format_goodsdetails_button_text_unpaid_count,
																		mGoodsItem.getUnpaidCount()));
											} else {
												mGoodsItem.bottombtn
														.setText(getString(R.string.button_text_goodsdatails_buy_no_count));
											}
										}
									} else if (!mGoodsItem.isTimesValid()) { // 状态2（已过限购周期）
										mGoodsItem.bottombtn
												.setViewStyleId(ViewItem.ViewStyle.GOODS_DETAILS_BOTTOMBTN_PURPLE);
										mGoodsItem.bottombtn.setEnabled(ViewItem.ENABLED_FALSE);
										mGoodsItem.bottombtn
												.setText(getString(R.string.button_text_goodsdatails_buy_no_times));
									} else if (mGoodsItem.isLimitBuyCount()) {
										if (mGoodsItem.validBuyCount(1)) {
											mGoodsItem.bottombtn
													.setViewStyleId(ViewItem.ViewStyle.GOODS_DETAILS_BOTTOMBTN_PURPLE);
										} else {
											mGoodsItem.bottombtn
													.setViewStyleId(ViewItem.ViewStyle.GOODS_DETAILS_BOTTOMBTN_PURPLE);
											mGoodsItem.bottombtn.setText(getString(R.string.button_text_goodsdatails_buy_no_buy));
											mGoodsItem.bottombtn.setEnabled(ViewItem.ENABLED_FALSE);
										}
									} else {
										mGoodsItem.bottombtn
												.setViewStyleId(ViewItem.ViewStyle.GOODS_DETAILS_BOTTOMBTN_PURPLE);
										mGoodsItem.bottombtn
												.setViewEventId(ViewItem.ViewEvent.VIEW_EVENT_BUYNOW);
										mGoodsItem.bottombtn
												.setViewEventArgs(GlobalApplication
														.getGson().toJson(mGoodsItem));
	
										if (mGoodsItem.goodsTypeId != GoodsItem.TYPE_PHYSICAL) {
											mGoodsItem.bottombtn
													.setText(getString(R.string.button_text_goodsdatails_buynow_no_physical));
										} else {
											mGoodsItem.bottombtn
													.setText(getString(R.string.button_text_goodsdatails_buynow_is_physical));
										}
									}
								}	
							}
						}
					}

					// Only the button matching the style is shown. A style outside these three
					// leaves all three hidden.
					switch (mGoodsItem.bottombtn.getViewStyleId()) {
					case ViewItem.ViewStyle.GOODS_DETAILS_BOTTOMBTN_GRAY:
						goodsdetails_bottombtn_gray.setVisibility(View.VISIBLE);
						mGoodsItem.bottombtn
								.apply(goodsdetails_bottombtn_gray);
						break;
					case ViewItem.ViewStyle.GOODS_DETAILS_BOTTOMBTN_GREEN:
						goodsdetails_bottombtn_green
								.setVisibility(View.VISIBLE);
						mGoodsItem.bottombtn
								.apply(goodsdetails_bottombtn_green);
						break;
					case ViewItem.ViewStyle.GOODS_DETAILS_BOTTOMBTN_PURPLE:
						goodsdetails_bottombtn_pruple
								.setVisibility(View.VISIBLE);
						mGoodsItem.bottombtn
								.apply(goodsdetails_bottombtn_pruple);
						break;
					}
					// The clock runs here only while details are loaded and some countdown exists.
					if(isClock()){						
						mThreadClock.start(this);
					}else{
						mThreadClock.stop();
					}
				}
			}

		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
	}

	private void initShowDisplays() {
		// Only the first style's displays feed the pager. A missing or empty list leaves the pager
		// as it was.
		List<GoodsStyleItem> lstGoodsStyle = mGoodsItem.goodsStyles();
		if(lstGoodsStyle == null  || lstGoodsStyle.isEmpty()){
			return;
		}
		List<DisplayItem> lstDisplay = lstGoodsStyle.get(0).getDisplays();

		if (lstDisplay == null || lstDisplay.isEmpty()) {
			return;
		}

		mDisplayAdapter = new DisplayAdapter(GoodsDetailsActivity.this,
				R.layout.display_item);
		mDisplayList = mDisplayAdapter.getItemList();
		for (int i = 0; i < lstDisplay.size(); i++) {
			mDisplayList.add(lstDisplay.get(i));
		}
		// The label starts at page 1 of the total count, for example "1/5".
		mViewDisplayPageNo.setText("1/" + mDisplayList.size());
		mViewPagerAdapter = new ViewPagerAdapter(mDisplayAdapter);
		mViewDisplayPager.setAdapter(mViewPagerAdapter);
		mViewDisplayPager.setCurrentItem(0);
		mViewDisplayPager.setVisibility(View.VISIBLE);
		mViewDisplayPageNo.setVisibility(View.VISIBLE);

		mViewDisplayPager
				.setOnPageChangeListener(new XingyuanViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// During a swipe, position is the page on the left, so the label shows it
						// plus one until the swipe settles.
						mViewDisplayPageNo.setText(new StringBuilder()
								.append(position + 1).append("/")
								.append(mDisplayList.size()).toString());
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	/**
	 * Sharing needs a login. REQUEST_CODE_CLICK_GOODSDETAILS_SHARE brings the flow back here
	 * through onActivityResult once the login returns OK.
	 */
	private void share(String hint) {
		if (UserCommon.isLoggedForword(this,
				UserCommon.REQUEST_CODE_CLICK_GOODSDETAILS_SHARE)) {
			// The hint has the owner nick and item name filled into a share template by the
			// caller.
			new ShareHelper().shareGoods(this, mGoodsItem, hint);
		}
	}

	@Override
	public void onClick(View v) {
		// The "more goods" link and the owner head both open the owner's page.
		switch (v.getId()) {
		case R.id.titlebar_right:
			share(StringFormat.format(this, R.string.share_share_goods,
					mGoodsItem.owner.nick, mGoodsItem.name));
			break;

		case R.id.goodsdetails_moregoods:
			clickStarHead();
			break;

		case R.id.goodsdetails_ustarhead:
			clickStarHead();
			break;

		case R.id.goodsdetails_comment_publish:
			clickPublishCommon();
			break;
		}
	}
	
	/**
	 * The confirm dialog depends on the current subscription. Confirming runs
	 * GoodsDingyueAsyncTask with true to subscribe or false to unsubscribe.
	 */
	public void subscribeOrUnsubscribe(){
		if(mGoodsItem.isSubcribedArrivalNotice()){
			DialogHelper.showDialog(GoodsDetailsActivity.this, R.string.dialog_message_confirm_goods_unsubscribe, null, 
					new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new GoodsDingyueAsyncTask(false).execute();
				}
			});
		}else{			
			DialogHelper.showDialog(GoodsDetailsActivity.this, R.string.dialog_message_confirm_goods_subscribe, null, 
					new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new GoodsDingyueAsyncTask(true).execute();
				}
			});
		}
	}

	private void clickStarHead() {
		// Reduces to "not logged in, or logged in but not a star". Stars never open an owner page
		// from here, and no login is asked for.
		if (!UserCommon.isLogged()
				|| UserCommon.isLogged()
				&& !GlobalApplication.getInstance().getLastLoginUser().isStar()) {
			GlobalCurrentData.setUstar(mGoodsItem.owner);

			IntentCommon.startReOrderToFront(this, UstarDetailsActivity.class);
		}
	}

	private void clickBuyGoods() {
		// The action continues only after isLoggedForword returns true and the user is not a star.
		if (UserCommon.isLoggedForword(this,
				UserCommon.REQUEST_CODE_CLICK_BUY_GOODS)
				&& !GlobalCurrentData.getLogin().isStar()) {

			// An unknown goods type means the details never loaded properly, so a failure dialog
			// is shown instead of a reload.
			if (mGoodsItem.goodsTypeId == GoodsItem.TYPE_UNKNOWN) {
				DialogHelper.showDialog(GoodsDetailsActivity.this,
						R.string.dialog_message_ok_goodsdetails_load_failure);
			} else {
				new LoadDetailsAsyncTask().execute();
			}
		}
	}

	private void clickPublishCommon() {
		if (UserCommon.isLoggedForword(this,
				UserCommon.REQUEST_CODE_CLICK_PUBLISH_COMMENT)) {
			// A published comment returns with REQUEST_CODE_PUBLISH_COMMENT, and onActivityResult
			// then re-sorts the list.
			IntentCommon.startForResult(this, CommentPublishActivity.class, UserCommon.REQUEST_CODE_PUBLISH_COMMENT);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The publish-comment, share and buy click codes match those passed to isLoggedForword, so
		// after a login returns OK the original action runs again. 1537 reloads details and
		// REQUEST_CODE_PUBLISH_COMMENT resorts the
		// comment list.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case UserCommon.REQUEST_CODE_PUBLISH_COMMENT:
				// The sorted list is the adapter's own list instance, so invalidating the adapter
				// is enough to show the new order.
				Collections.sort(GlobalCurrentData.getCommentList(),
						mCommentDateComparator);
				mCommentAdapter.notifyDataSetInvalidated();
				break;
			case UserCommon.REQUEST_CODE_CLICK_PUBLISH_COMMENT:
				clickPublishCommon();
				break;

			case UserCommon.REQUEST_CODE_CLICK_GOODSDETAILS_SHARE:
				share(StringFormat.format(this, R.string.share_share_goods,
						mGoodsItem.owner.nick, mGoodsItem.name));
				break;

			case UserCommon.REQUEST_CODE_CLICK_STAR_HEAD:
				clickStarHead();
				break;

			case UserCommon.REQUEST_CODE_CLICK_BUY_GOODS:
				clickBuyGoods();
				break;
				
			case 1537:
				new LoadDetailsAsyncTask().execute();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Integer onRefresh() {
		new LoadDetailsAsyncTask().execute();
		return 0;
	}

	@Override
	public List<CommentItem> onRequest(Integer param, int pageNumber,
			int pageSize) {

		try {
			String result = RequestHelper.getGoodsCommentList(this,
					mGoodsItem.id, pageNumber);

			JsonResult jsonResult = new JsonResult(result);
			if (jsonResult.isSuccess(this)) {
				// The helper learns the total page count from the server and uses it to stop
				// paging.
				mPullListViewHelper
						.setPageCount(jsonResult.getListPageInfo().pageCount());

				final List<CommentItem> lstComment = JsonToItemHelper
						.toCommentList(jsonResult);

				if (lstComment != null && lstComment.size() > 0) {
					try {
						Where where = new Where();
						for (int i = 0; i < lstComment.size(); i++) {
							CommentItem item = lstComment
									.get(i);
							// Each comment is tagged with this item's id so getLocalData can
							// filter by it, and upserted by comment id and login user.
							item.setGoodsId(mGoodsItem.id);
							where.setParam(new Param("id", item.id));
							where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
							mGoodsDBAdapter.existsUpdateOrInsert(item, where);
						}
					} catch (Exception ex) {
						// A cache write failure is shown but does not lose the fetched page.
						ToastShow.printStackTrace(this, ex);
					}
					return lstComment;
				}
			}
		} catch (Exception ex) {
			ToastShow.printStackTrace(this, ex);
		}

		try {
			// This point is reached when the request fails, reports failure, or returns no
			// comments.
			List<CommentItem> lstComment = getLocalData(
					pageNumber, pageSize);

			if (lstComment != null) {
				return lstComment;
			}
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}

		return new ArrayList<CommentItem>();
	}

	private List<CommentItem> getLocalData(int pageNumber,
			int pageSize) {
		List<CommentItem> list = null;

		try {
			Where where = new Where();
			where.addParam(new Param("goodsId", mGoodsItem.id));
			where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
			where.setPager(pageSize, pageNumber - 1);
			where.setOrder(new Order("id", false));
			list = mGoodsDBAdapter.select(where);

		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}

		return list;
	}

	@Override
	public void onResume() {
		// Read before super.onResume so mLogin is current by the time anything later in the resume
		// uses it.
		mLogin = GlobalCurrentData.getLogin();
		super.onResume();

		// Started on every resume. initShow then keeps it running only when isClock holds.
		mThreadClock.start(this);

		if (mIsFirst) {
			mIsFirst = false;

			initLocalDataShow();
		}

		// A different login can change prices, limits and unpaid orders. Clearing the details flag
		// hides the bottom bar and stops isClock until the reload finishes.
		if (mUserCommon.isLoginChanged()) {
			mGoodsItem.$hasDetails(false);

			new LoadDetailsAsyncTask().execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stopping the clock here ends ticks while the screen is not in front.
		mThreadClock.stop();
	}

	private void initLocalDataShow() {
		// Shows cached page 1 at once, before any network result. The list is refilled in place
		// because GlobalCurrentData holds the same instance.
		List<CommentItem> lstItem = getLocalData(
				1, mPullListViewHelper.getPageSize());

		if (lstItem != null) {
			mCommentAdapter.getItemList().clear();
			mCommentAdapter.getItemList().addAll(lstItem);
			mCommentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClock() {
		mHandler.sendMessage(mHandler.obtainMessage(SF.What.CLOCK));
	}

	/**
	 * While time is left, it shows the text and picks the tick rate. At zero or below it stops the
	 * clock, hides the view and reloads details, which may build a new countdown.
	 */
	private void showCountdown(ViewItem countdown) {
		if (countdown.getLefttimeMin() > 0) {
			goodsdetails_countdown.setVisibility(View.VISIBLE);
			countdown.apply(goodsdetails_countdown);

			// under one hour left: tick fast enough to show sub-second changes
			if (countdown.getLefttimeMin() < 3600000L) {
				mThreadClock.setInterval(81);
			} else {
				mThreadClock.setInterval(1000);
			}

			String countdownText = countdown.getText();
			// Server deadline text, when it is not blank, replaces the countdown's own label.
			if(!StringUtil.isNullOrWhiteSpace(mGoodsItem.getDeadlineText())){
				countdownText = mGoodsItem.getDeadlineText();
			}
			
			String countdownTime = new StringBuilder().append(countdownText)
					.append(" ")
					.append(DateTimeFormat.formatLefttimeToItem(this, countdown.getLefttimeMin())).toString();
			
			goodsdetails_countdown.setText(countdownTime);
		} else {
			mThreadClock.stop();
			goodsdetails_countdown.setVisibility(View.GONE);
			new LoadDetailsAsyncTask().execute();
		}
	}

	@Override
	public void onClose() {

	}
	
	@Override
	public boolean isClock() {		
		return mGoodsItem.$hasDetails() && (mGoodsItem.countdown != null || mDeadlineCountdown != null) ;
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// An arrival countdown takes precedence. The sale-end countdown is used only for demo
			// type none items with no arrival time.
			if (mGoodsItem.countdown != null) {
				showCountdown(mGoodsItem.countdown);
			} else if (mDeadlineCountdown != null && mGoodsItem.demoType() == GoodsItem.DEMO_TYPE_NONE && !mGoodsItem.hasArrivalTime()) {
				// Deadline show mode 1 always shows the countdown. Values other than 0 and 1 never
				// show it.
				switch (mGoodsItem.getDeadlineShow()) {
				case 0:
					// only shown within the last three days
					if(mDeadlineCountdown.getLefttimeMin() <= 259200000L){
						showCountdown(mDeadlineCountdown);
					}
					break;
				case 1:
					showCountdown(mDeadlineCountdown);
					break;
				}
			}
		}
	};
	
	/**
	 * Loads details from the server. It falls back to the cached row and redraws the whole screen
	 * through initShow.
	 */
	private class LoadDetailsAsyncTask extends
			AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			getTitleBar().showProgressBar();
		}

		@Override
		protected String doInBackground(Integer... params) {
			return RequestHelper.getGoodsDetails(GoodsDetailsActivity.this,
					mGoodsItem.id);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			GoodsItem loaded = null;
			try {
				// The server result is parsed only when the network reports connected.
				if (GlobalApplication.getInstance().getNetworkState().connected()) {
					JsonResult jsonResult = new JsonResult(result);
					if (jsonResult.isSuccess(GoodsDetailsActivity.this)) {
						loaded = JsonToItemHelper.toGoodsItem(jsonResult);
						// Fresh data goes into the shared item and is cached under the item id and
						// login user, so the fallback below finds it later.
						loaded.copyto(mGoodsItem);
						Where where = new Where("id", mGoodsItem.id);
						where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
						GoodsDBAdapter.getInstance(GoodsDetailsActivity.this)
								.existsUpdateOrInsert(mGoodsItem, where);
						// Set only on a server success. It makes the bottom bar visible and lets
						// isClock hold.
						mGoodsItem.$hasDetails(true);
					}
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(GoodsDetailsActivity.this, ex);
			}

			try {
				// loaded stays null when offline, when the server reports failure, or when parsing
				// throws. In that case the cached row for this item and user is used, and a
				// failing cache read is ignored.
				if (loaded == null) {
					try {
						Where where = new Where("id", mGoodsItem.id);
						where.addParam(new Param("userId",GlobalCurrentData.getLoginId()));
						loaded = GoodsDBAdapter.getInstance(
								GoodsDetailsActivity.this).get(where);
					} catch (Exception ex) {
						
					}

				}

				if (loaded != null) {
					loaded.copyto(mGoodsItem);
					// The shared item is published again after the copy, then every view is
					// rebuilt from it.
					GlobalCurrentData.setGoods(mGoodsItem);
					initShow();
				}

				// Hidden after the redraw so the progress bar covers the whole update. initShow
				// catches its own errors, so this line is still reached when a redraw fails.
				getTitleBar().hideProgressBar();
			} catch (Exception ex) {
				ToastShow.printStackTrace(GoodsDetailsActivity.this, ex);
			}
		}
	}
	
	/**
	 * Subscribes to or unsubscribes from arrival notices for this item, with a blocking progress
	 * dialog while the request runs.
	 */
	private class GoodsDingyueAsyncTask extends AsyncTask<Integer, Integer, String> {

		/**
		 * True to subscribe, false to unsubscribe. It picks both the request and the success
		 * message.
		 */
		private boolean mIsDingyue;
		private MelviriaProgressDialog mProgressDialog;
		
		public GoodsDingyueAsyncTask(boolean isDingyue){
			mIsDingyue = isDingyue;
			mProgressDialog = new MelviriaProgressDialog(GoodsDetailsActivity.this);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			return RequestHelper.getGoodsSubscribetails(GoodsDetailsActivity.this, mGoodsItem.id,mIsDingyue);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before parsing, so a failed parse never leaves it on screen.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			try{
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(GoodsDetailsActivity.this)) {
					if(mIsDingyue){
						DialogHelper.showDialog(GoodsDetailsActivity.this, R.string.dialog_message_goodsdetails_dyingyue_ok);
					}else {
						DialogHelper.showDialog(GoodsDetailsActivity.this, R.string.dialog_message_goodsdetails_tuiding_ok);
					}
					// After a success, details are reloaded, which lets the gray button change
					// between its subscribe and subscribed texts. A failure leaves the button
					// unchanged.
					new LoadDetailsAsyncTask().execute();
				}
			}catch(Exception ex){
				Logggz.printStackTrace(ex);
			}			
		}
	}	
}
