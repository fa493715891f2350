/*
 * Shows the page of a programme that has ended. In onCreate, on each pull-to-refresh and on return
 * from the comment screen, a new ProgrammeEndedAsyncTask runs. It fetches the end-page JSON for
 * GlobalCurrentData.getProgrammeId() off the main thread and parses it into a ProgrammeEndedItem.
 * initShow then stores that item in mProgrammeEndedItem and fills the image, play button, texts,
 * counters, comment list and the two ranking pages of a ViewPager, fixing list heights so they fit
 * inside the scroll view. The click handlers read mProgrammeEndedItem, and onDestroy cancels the
 * latest task and dismisses its dialog.
 */
package com.obsazo.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.viewpagerindicator.CirclePageIndicator;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.ui.adapter.RankingAdapter;
import com.obsazo.live.ui.model.Ranking;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.share.ShareHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.adapter.CommentAdapter;
import com.obsazo.ui.adapter.ViewPager2Adapter;
import com.obsazo.ui.model.ProgrammeEndedItem;
import com.obsazo.ui.model.ProgrammeItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import java.util.List;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;
import mobi.melviria.common.util.StringUtil;
import mobi.melviria.common.widget.ScrollListUtility;

public class ProgrammeEndedActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	
	private UserItem mCurrUser;
	/**
	 * Null until the first successful load; each later successful load replaces it in initShow,
	 * and onClick and both rank methods read it.
	 */
	private ProgrammeEndedItem mProgrammeEndedItem;
	/**
	 * Holds only the most recently started task; starting a new one overwrites the reference, so
	 * onDestroy can cancel only that one.
	 */
	private ProgrammeEndedAsyncTask mLoadTask;
	
	private float mRhythm48dp;
	/**
	 * Reused buffer for getLocationOnScreen: index 0 receives x and index 1 receives y, in screen
	 * pixels.
	 */
	private int[] mIconLocation = new int[2];
	
	private PullToRefreshScrollView  xyh_activity_programmeended_pulltorefreshscroll;
	private LinearLayout xyh_activity_programmeended_count_layout;
	private LinearLayout xyh_activity_programmeended_online_layout;
	private TextView xyh_activity_programmeended_online;
	private LinearLayout xyh_activity_programmeended_comments_layout;
	private TextView xyh_activity_programmeended_comments;
	private LinearLayout xyh_activity_programmeended_flower_layout;
	private TextView xyh_activity_programmeended_flower;
	private RecyclingImageView xyh_activity_programmeended_tidbiticon;
	private Button xyh_activity_programmeended_tidbitplay;
	private TextView xyh_activity_programmeended_name;
	private TextView xyh_activity_programmeended_details;
	private ListView xyh_activity_programmeended_commentlist;
	private TextView xyh_activity_programmeended_commentpublish;
	private LinearLayout xyh_activity_programmeended_ranking_layout;
	private ViewPager mViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	private ViewPager2Adapter mViewPagerAdapter;
	/**
	 * Page views inflated in initRankViewPager; both stay owned by the pager adapter.
	 */
	View mRankRankingView;
	View mRankFlowersView;


	
	private CommentAdapter mCommentAdapter;
	
	private RankingAdapter mRankingAdapter;
	private FrameLayout live_layout_ranking_colorful;
	private TextView live_layout_ranking_noranktext;
	private ListView live_layout_ranking_list;
	private FrameLayout live_layout_flowers_colorful;
	private TextView live_layout_flowers_noranktext;
	private ListView live_layout_flowers_list;
	/**
	 * Built like mRankingAdapter but with the extra true argument, and fed from getFlower_rank
	 * instead of getScores_rank.
	 */
	private RankingAdapter mFlowersAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrUser = GlobalCurrentData.getLogin();
		setContentView(R.layout.xyh_activity_programmeended);

		// Must run before initView, which calls getTitleBar().getButtonRight().
		setTitleBar(R.id.xyh_activity_programmeended_titlebar);
		initView();
		(mLoadTask = new ProgrammeEndedAsyncTask()).execute();
	}
	
	private void initView() {
		mRhythm48dp = getResources().getDimensionPixelSize(
				R.dimen.Rhythm48dp);
		// The right title button is handled as R.id.titlebar_right in onClick, which starts a
		// share.
		this.getTitleBar().getButtonRight().setOnClickListener(this);
		xyh_activity_programmeended_pulltorefreshscroll = (PullToRefreshScrollView) findViewById(R.id.xyh_activity_programmeended_pulltorefreshscroll);
		xyh_activity_programmeended_pulltorefreshscroll
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {

					@Override
					public void onPullEvent(
							PullToRefreshBase<ScrollView> refreshView,
							com.handmark.pulltorefresh.library.PullToRefreshBase.State state,
							com.handmark.pulltorefresh.library.PullToRefreshBase.Mode direction) {
						// A new fetch and progress dialog start once the released pull enters
						// REFRESHING state; onPostExecute completes the refresh.
						if (PullToRefreshBase.State.REFRESHING == state) {
							(mLoadTask = new ProgrammeEndedAsyncTask()).execute();
						}
					}
				});
		// Returning false from onTouch leaves the event to the scroll view, so scrolling and
		// pulling still work.
		xyh_activity_programmeended_pulltorefreshscroll.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Logs the icon's on-screen position while scrolling
				xyh_activity_programmeended_tidbiticon.getLocationOnScreen(mIconLocation);
				int y = mIconLocation[1];
				Logggz.e("devtest", "y:" + y);
				return false;
			}
		});
		
		xyh_activity_programmeended_count_layout = (LinearLayout) findViewById(R.id.xyh_activity_programmeended_count_layout);
		xyh_activity_programmeended_online_layout = (LinearLayout) findViewById(R.id.xyh_activity_programmeended_online_layout);
		xyh_activity_programmeended_online = (TextView) findViewById(R.id.xyh_activity_programmeended_online);
		xyh_activity_programmeended_comments_layout = (LinearLayout) findViewById(R.id.xyh_activity_programmeended_comments_layout);
		xyh_activity_programmeended_comments = (TextView) findViewById(R.id.xyh_activity_programmeended_comments);
		xyh_activity_programmeended_flower_layout = (LinearLayout) findViewById(R.id.xyh_activity_programmeended_flower_layout);
		xyh_activity_programmeended_flower = (TextView) findViewById(R.id.xyh_activity_programmeended_flower);
		xyh_activity_programmeended_tidbiticon = (RecyclingImageView) findViewById(R.id.xyh_activity_programmeended_tidbiticon);
		xyh_activity_programmeended_tidbitplay = (Button) findViewById(R.id.xyh_activity_programmeended_tidbitplay);
		xyh_activity_programmeended_tidbitplay.setOnClickListener(this);
		// Stays hidden until initShow finds a video URL that is not null or blank.
		xyh_activity_programmeended_tidbitplay.setVisibility(View.GONE);
		
		xyh_activity_programmeended_name = (TextView) findViewById(R.id.xyh_activity_programmeended_name);
		xyh_activity_programmeended_details = (TextView) findViewById(R.id.xyh_activity_programmeended_details);
		xyh_activity_programmeended_commentlist = (ListView) findViewById(R.id.xyh_activity_programmeended_commentlist);
		
		// The comment list sits inside a scroll view, so initShow sets its height to fit all rows
		// after new items arrive.
		xyh_activity_programmeended_commentlist.setAdapter(mCommentAdapter = new CommentAdapter(this,
				R.layout.comment_item));
		xyh_activity_programmeended_commentpublish = (TextView) findViewById(R.id.xyh_activity_programmeended_commentpublish);
		xyh_activity_programmeended_commentpublish.setOnClickListener(this);
		initRankViewPager();
	}

	private void initRankViewPager() {
		xyh_activity_programmeended_ranking_layout = (LinearLayout) findViewById(R.id.xyh_activity_programmeended_ranking_layout);	
		mViewPager = (ViewPager) findViewById(R.id.xyh_activity_programmeended_viewpager);
		
		// Inflated without a parent; the pager adapter is what attaches them.
		mRankRankingView = getLayoutInflater().inflate(R.layout.xyh_layout_programmeended_rankranking, null);
		mRankFlowersView = getLayoutInflater().inflate(R.layout.xyh_layout_programmeended_rankflowers, null);
		
		// Both init calls look up children of the inflated pages, so they must follow the two
		// inflate calls.
		initRankRankingView();
		initRankFlowersView();
		
		// Receives the ranking page first and the flowers page second.
		mViewPagerAdapter = new ViewPager2Adapter(mRankRankingView,mRankFlowersView);
		mViewPager.setAdapter(mViewPagerAdapter);
		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.xyh_activity_programmeended_pageindicator);
		mCirclePageIndicator.setViewPager(mViewPager);
		
	}


	 /**
	  * Lookups run on mRankRankingView, not the activity, because initRankFlowersView finds the
	  * same ids on the other page.
	  */
	 private void initRankRankingView() {
		 live_layout_ranking_noranktext = (TextView) mRankRankingView
			    		.findViewById(R.id.live_activity_livetest_noranktext);
		 live_layout_ranking_list = (ListView) mRankRankingView
		    		.findViewById(R.id.live_layout_ranking_list);
		 mRankingAdapter = new RankingAdapter(this,
		    		R.layout.live_listitem_ranking);
		 live_layout_ranking_list.setAdapter(mRankingAdapter);
		 live_layout_ranking_colorful = (FrameLayout) mRankRankingView
			    		.findViewById(R.id.live_layout_ranking_colorful);

	 }
	 private void initRankFlowersView() {
		 live_layout_flowers_noranktext = (TextView) mRankFlowersView
			    		.findViewById(R.id.live_activity_livetest_noranktext);
		 live_layout_flowers_list = (ListView) mRankFlowersView
		    		.findViewById(R.id.live_layout_ranking_list);
		 mFlowersAdapter = new RankingAdapter(this,
		    		R.layout.live_listitem_ranking,true);
		 live_layout_flowers_list.setAdapter(mFlowersAdapter);
		 live_layout_flowers_colorful = (FrameLayout) mRankFlowersView
			    		.findViewById(R.id.live_layout_ranking_colorful);
		 
	 }
	 /**
	  * Needs mProgrammeEndedItem to be set. A non-empty list shows the list and the colorful frame
	  * and hides the no-rank text; null or zero entries show only the text. The list visibility
	  * set here is later tested by initShow.
	  */
	 public void initShowRankRanking() {	
		 List<Ranking> lstItem = mProgrammeEndedItem.getScores_rank();			
		 if (lstItem != null && lstItem.size() > 0) {
		    live_layout_ranking_colorful.setVisibility(View.VISIBLE);
		    live_layout_ranking_list.setVisibility(View.VISIBLE);
		    live_layout_ranking_noranktext.setVisibility(View.GONE);	
			mRankingAdapter.setItemList(lstItem);
		 }else{
		    live_layout_ranking_noranktext.setVisibility(View.VISIBLE);
		    live_layout_ranking_colorful.setVisibility(View.GONE);
		    live_layout_ranking_list.setVisibility(View.GONE);	
		 }
	 }	
	 
	 /**
	  * Same rule as initShowRankRanking, applied to getFlower_rank and the flowers page.
	  */
	 private void initShowRankFlowers() {
		 List<Ranking> lstItem = mProgrammeEndedItem.getFlower_rank();			
		 if (lstItem != null && lstItem.size() > 0) {
			    live_layout_flowers_colorful.setVisibility(View.VISIBLE);
			    live_layout_flowers_list.setVisibility(View.VISIBLE);
			    live_layout_flowers_noranktext.setVisibility(View.GONE);
				mFlowersAdapter.setItemList(lstItem);
		 }else{
			    live_layout_flowers_noranktext.setVisibility(View.VISIBLE);
			    live_layout_flowers_colorful.setVisibility(View.GONE);
			    live_layout_flowers_list.setVisibility(View.GONE);	
		 }
	}
	
	private void initShow(ProgrammeEndedItem programmeEnded) {
		this.mProgrammeEndedItem = programmeEnded;
		xyh_activity_programmeended_tidbiticon.loadUrl(programmeEnded.getImgurl(),
				ImageLoaderOptionsHelper.getOptionsPublicDisplay());
		// A URL made only of whitespace counts as absent, so the play button is hidden.
		if(!StringUtil.isNullOrWhiteSpace(programmeEnded.getVideo_url())){
			xyh_activity_programmeended_tidbitplay.setVisibility(View.VISIBLE);
		}else{
			xyh_activity_programmeended_tidbitplay.setVisibility(View.GONE);
		}
		xyh_activity_programmeended_name.setText(programmeEnded.getName());
		xyh_activity_programmeended_details.setText(programmeEnded.getDetails());
	
		
		// An empty counter uses INVISIBLE, which keeps its space so the other counters do not
		// shift. Example: join 5, comments 0, flowers 0 leaves online visible, the other two
		// invisible, and the row shown.
		if (programmeEnded.getJoin_num() > 0) {
			xyh_activity_programmeended_online_layout.setVisibility(View.VISIBLE);
			// The count is turned into a String because setText(int) would treat the number as a
			// resource id.
			xyh_activity_programmeended_online.setText("" +  programmeEnded.getJoin_num());			
		} else {
			xyh_activity_programmeended_online_layout.setVisibility(View.INVISIBLE);
		}
		if (programmeEnded.getComment_num() > 0) {
			xyh_activity_programmeended_comments_layout.setVisibility(View.VISIBLE);
			xyh_activity_programmeended_comments.setText("" +  programmeEnded.getComment_num());			
		} else {
			xyh_activity_programmeended_comments_layout.setVisibility(View.INVISIBLE);
		}
		if (programmeEnded.getFlower_num() > 0) {
			xyh_activity_programmeended_flower_layout.setVisibility(View.VISIBLE);
			xyh_activity_programmeended_flower.setText("" +  programmeEnded.getFlower_num());			
		} else {
			xyh_activity_programmeended_flower_layout.setVisibility(View.INVISIBLE);
		}
		
		
		// The whole counter row is removed only when all three counts are zero or less.
		if((programmeEnded.getJoin_num() > 0) || (programmeEnded.getComment_num() > 0) || (programmeEnded.getFlower_num() > 0)){
			xyh_activity_programmeended_count_layout.setVisibility(View.VISIBLE);
		}else{
			xyh_activity_programmeended_count_layout.setVisibility(View.GONE);
		}
		
		// Items are set and the list invalidated before measuring, because the height is computed
		// from the current rows.
		mCommentAdapter.setItemList(programmeEnded.getComment());
		mCommentAdapter.notifyDataSetInvalidated();	
		ScrollListUtility.setListViewHeightBasedOnChildren(xyh_activity_programmeended_commentlist); 
		
		// These two calls set the list visibilities that the check below reads, so they must come
		// first.
		initShowRankRanking();
		initShowRankFlowers();
		if(mProgrammeEndedItem.getScores_rank() != null && !mProgrammeEndedItem.getScores_rank().isEmpty()){
			mRankRankingView.setVisibility(View.VISIBLE);			
		}else{
			mRankRankingView.setVisibility(View.VISIBLE);
		}	
		
		if(mProgrammeEndedItem.getFlower_rank() != null && !mProgrammeEndedItem.getFlower_rank().isEmpty()){
			mRankFlowersView.setVisibility(View.VISIBLE);			
		}else{
			mRankFlowersView.setVisibility(View.VISIBLE);
		}
		
		// The ranking area is shown when at least one ranking list has entries, and removed when
		// both are empty.
		if((live_layout_ranking_list.getVisibility() == View.VISIBLE) ||(live_layout_flowers_list.getVisibility() == View.VISIBLE)){
			xyh_activity_programmeended_ranking_layout.setVisibility(View.VISIBLE);

			// Size the pager to the taller of the two ranking lists plus the header
			ScrollListUtility.setListViewHeightBasedOnChildren(live_layout_ranking_list);
			ScrollListUtility.setListViewHeightBasedOnChildren(live_layout_flowers_list);
			// Example: ranking list 300 px and flowers list 180 px give topHeight 300, and the
			// pager gets 300 plus the header dimension, so both pages fit without inner scrolling.
			int topHeight = Math.max(live_layout_ranking_list.getLayoutParams().height, live_layout_flowers_list.getLayoutParams().height);		
			int hight = getResources().getDimensionPixelSize(R.dimen.xyh_layout_programeended_ranking_header_height);
			
			ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
			params.height = hight + topHeight;
			mViewPager.setLayoutParams(params);
		}else{
			xyh_activity_programmeended_ranking_layout.setVisibility(View.GONE);	
		}		
		
		
	}
	
	  /**
	   * Shares only when UserCommon.isLoggedForword(this, 1793) returns true; otherwise nothing is
	   * shared from here.
	   */
	  private void share(ProgrammeItem item,String shareTitle) {
		   if (UserCommon.isLoggedForword(this, 1793)) {
		    new ShareHelper().shareProgramme(this, item,shareTitle);
		   }
	  }
	
	@Override
	public void onClick(View v) {
		// Any exception from a branch, such as reading mProgrammeEndedItem before a load has
		// finished, is logged and swallowed.
		try {
			switch (v.getId()) {	
			case R.id.titlebar_right:
				// The share path expects a ProgrammeItem, so one is built from the current
				// programme id and the loaded ended item.
				ProgrammeItem item =new ProgrammeItem();
				item.setProgram_id(GlobalCurrentData.getProgrammeId());
				item.setName(mProgrammeEndedItem.getName());
				item.setDetails(mProgrammeEndedItem.getDetails());
				item.setImgurl(mProgrammeEndedItem.getImgurl());  
				share(item,StringFormat.format(this,R.string.share_share_pragramme_end,item.getName()));
				break;
			case R.id.xyh_activity_programmeended_tidbitplay:
				IntentCommon.starVideoPlayProActivity(this,mProgrammeEndedItem.getVideo_url());
				break;
			case R.id.xyh_activity_programmeended_commentpublish:
				// The loaded item is handed over through GlobalCurrentData rather than Intent
				// extras, and request code 0 matches the check in onActivityResult.
				GlobalCurrentData.setProgrammeEndedItem(mProgrammeEndedItem);
				IntentCommon.startForResult(this, ProgrammeCommentActivity.class, 0);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result for request 0 reloads, whatever the result code, so the comments are
		// fetched again after the comment screen closes.
		if (requestCode == 0) {
			(mLoadTask = new ProgrammeEndedAsyncTask()).execute();
		}
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask skips onPostExecute, so the dialog that method would dismiss is
		// dismissed here instead to avoid leaking its window.
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
			if (mLoadTask.mProgressDialog != null) {
				mLoadTask.mProgressDialog.dismiss();
				mLoadTask.mProgressDialog = null;
			}
		}
		super.onDestroy();
	}

    /**
     * The String parameters are not used; the result is the raw response text handed to
     * onPostExecute.
     */
    private class ProgrammeEndedAsyncTask extends AsyncTask<String, Integer, String> {
    	
		/**
		 * Created in onPreExecute and cleared either in onPostExecute or in the activity's
		 * onDestroy.
		 */
		private ProgressDialog mProgressDialog;
    	 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();  
			getTitleBar().showProgressBar();
			mProgressDialog = DialogHelper.showProgress(ProgrammeEndedActivity.this);
		}
 
		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; the programme id is read from GlobalCurrentData when the
			// task runs, not when it is created.
			return RequestHelper.getEndPage(ProgrammeEndedActivity.this,GlobalCurrentData.getProgrammeId());
		}
 
		@Override
		protected void onPostExecute(String result) {
			// The indicators are reset before parsing, so they stop even when the response fails
			// or cannot be parsed; onRefreshComplete ends the pull state that started this task.
			getTitleBar().hideProgressBar();
			xyh_activity_programmeended_pulltorefreshscroll.onRefreshComplete();
			mProgressDialog.dismiss();
			mProgressDialog = null;
			super.onPostExecute(result);
			try { 
				JsonResult jsonResult = new JsonResult(result);
				// Only a successful result reaches initShow; on failure the previous content stays
				// on screen, and parse exceptions are reported through ToastShow.
				if (jsonResult.isSuccess(ProgrammeEndedActivity.this)) {
					ProgrammeEndedItem programmeEnded= JsonToItemHelper
							.fromJson(jsonResult.getItemJson(),
									ProgrammeEndedItem.class);
					initShow(programmeEnded);
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(ProgrammeEndedActivity.this, ex);
			}
		}
	 } 
	
}
