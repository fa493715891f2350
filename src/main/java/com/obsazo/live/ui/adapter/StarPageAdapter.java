/*
 * Feeds a ListView with a star's feed items, binding each row's cover, title, like count, flower
 * count, comment count, author, time, live status and up to three comment previews. Row taps open
 * the comment screen, the live player or the replay player, each only after
 * UserCommon.isLoggedForword returns true. A like raises the on-screen count at once through
 * updateView, then sends the request on the shared Timer's background thread. loadMore pages
 * through the feed with getFeedListTask, which appends to the list passed in and moves page back
 * when a load fails; page and totalPage together decide whether another request is made.
 */
package com.obsazo.live.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.dialog.ShareDialog;
import com.obsazo.live.ui.activity.CommentActivity;
import com.obsazo.live.ui.activity.VideoPlayerActivity;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.FeedItem;
import com.obsazo.util.Utils;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.RefreshLayout;
import com.ixsatro.streamingplayer.PlayerLiveActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import mobi.melviria.common.util.Logggz;

public class StarPageAdapter extends BaseAdapter {
	private Activity mActivity;
	private ArrayList<FeedItem> mItemList;
	private ListView mListView;
	/**
	 * One Timer is created per adapter; java.util.Timer runs its tasks on a single thread, so like
	 * requests from repeated taps go out one after another.
	 */
	private Timer mTimer;
	private String starid;
	/**
	 * Passed unchanged to RequestHelper.getFeedList, along with starid, on each page request.
	 */
	private int sort;
	int totalClick = 0;
	long lastClick = 0;
	/**
	 * Its loading state is cleared when loadMore finds no further page and after every page
	 * request finishes.
	 */
	private RefreshLayout mSwipeRefreshLayout;

	public StarPageAdapter(Activity activity, ArrayList<FeedItem> feedItemList,
			ListView listView, String starid, int totalpage,
			RefreshLayout swipe, int sort) {
		mActivity = activity;
		mItemList = feedItemList;
		mListView = listView;
		// Caps loadMore: with totalpage 1 no further page is ever requested.
		totalPage = totalpage;
		mTimer = new Timer();
		mSwipeRefreshLayout = swipe;
		this.starid = starid;
		this.sort = sort;
	}

	@Override
	public int getCount() {
		return mItemList == null ? 0 : mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		public RecyclingImageView iv_feed_pic;
		public RecyclingImageView iv_user_pic;
		public TextView tv_title;
		public TextView tv_zan;
		public TextView tv_flower;
		public TextView tv_comment;
		public LinearLayout ll_comment;
		public TextView[] nameList = new TextView[3];
		public TextView[] commentList = new TextView[3];
		public TextView tv_time;
		public TextView tv_username;
		public RelativeLayout rl_zan;
		public RelativeLayout rl_flower;
		public RelativeLayout rl_comment;
		public ImageView iv_status;
		public ImageView iv_more_comment;
	}

	/**
	 * Shared by every getView call and reassigned on each one; the click listeners below capture
	 * position, not this holder, so later reassignment does not affect them.
	 */
	ViewHolder viewHoler = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A fresh row inflates feed_item and caches its views in a ViewHolder on the view's tag; a
		// recycled row reuses that holder, so every view below is reset on each bind.
		if (v == null) {
			viewHoler = new ViewHolder();
			v = mActivity.getLayoutInflater().inflate(R.layout.feed_item, null);
			View header = v.findViewById(R.id.feed_header);
			// The feed header inside the item layout is hidden in every row of this list.
			header.setVisibility(View.GONE);
			viewHoler.iv_feed_pic = (RecyclingImageView) v
					.findViewById(R.id.iv_feed_pic);
			viewHoler.tv_title = (TextView) v.findViewById(R.id.tv_title);
			viewHoler.tv_zan = (TextView) v.findViewById(R.id.tv_zan);
			viewHoler.tv_flower = (TextView) v.findViewById(R.id.tv_flower);
			viewHoler.tv_comment = (TextView) v.findViewById(R.id.tv_comment);
			viewHoler.ll_comment = (LinearLayout) v
					.findViewById(R.id.ll_comment);
			viewHoler.nameList[0] = (TextView) v
					.findViewById(R.id.tv_comment_name1);
			viewHoler.commentList[0] = (TextView) v
					.findViewById(R.id.tv_comment1);
			viewHoler.nameList[1] = (TextView) v
					.findViewById(R.id.tv_comment_name2);
			viewHoler.commentList[1] = (TextView) v
					.findViewById(R.id.tv_comment2);
			viewHoler.nameList[2] = (TextView) v
					.findViewById(R.id.tv_comment_name3);
			viewHoler.commentList[2] = (TextView) v
					.findViewById(R.id.tv_comment3);
			viewHoler.iv_user_pic = (RecyclingImageView) v
					.findViewById(R.id.iv_user_pic);
			viewHoler.tv_time = (TextView) v.findViewById(R.id.tv_time);
			viewHoler.tv_username = (TextView) v.findViewById(R.id.tv_username);
			viewHoler.rl_zan = (RelativeLayout) v.findViewById(R.id.rl_zan);
			viewHoler.rl_flower = (RelativeLayout) v
					.findViewById(R.id.rl_flower);
			viewHoler.rl_comment = (RelativeLayout) v
					.findViewById(R.id.rl_comment);
			viewHoler.iv_status = (ImageView) v.findViewById(R.id.iv_status);
			viewHoler.iv_more_comment = (ImageView) v
					.findViewById(R.id.iv_more_comment);
			v.setTag(viewHoler);
		} else {
			viewHoler = (ViewHolder) v.getTag();
		}

		viewHoler.iv_feed_pic.loadUrl(mItemList.get(position).getUrl(), null);
		viewHoler.tv_title.setText(mItemList.get(position).getTitle());
		viewHoler.tv_zan.setText(mItemList.get(position).getSupport_count() + "");
		viewHoler.tv_flower.setText(Utils.getCount(mItemList.get(position).getFlower_count())
				+ "星豆");
		viewHoler.tv_comment.setText(mItemList.get(position).getComment_count()
				+ "评论");
		viewHoler.iv_user_pic.loadUrl(mItemList.get(position).getHeadimage(),
				ImageLoaderOptionsHelper.getNewLivePic(0));
		viewHoler.tv_username.setText(mItemList.get(position).getNick());
		viewHoler.tv_time.setText(Utils.getStandardDate(mItemList.get(position)
				.getTime() + ""));
		// Status 0 shows the on-air icon, 1 hides the icon, and any other value shows the replay
		// icon; the cover tap below branches on the same values.
		if (mItemList.get(position).getStatus() == 0) {
			viewHoler.iv_status.setVisibility(View.VISIBLE);
			viewHoler.iv_status.setImageResource(R.drawable.ico_feed_onair);
		} else if (mItemList.get(position).getStatus() == 1) {
			viewHoler.iv_status.setVisibility(View.GONE);

		} else {
			viewHoler.iv_status.setVisibility(View.VISIBLE);
			viewHoler.iv_status.setImageResource(R.drawable.ico_feed_replay);
		}

		// Previews show only when the item has a comments list and a positive comment count.
		if (mItemList.get(position).getComments() != null
				&& mItemList.get(position).getComment_count() > 0) {
			viewHoler.ll_comment.setVisibility(View.VISIBLE);

			// All three rows are hidden first because a recycled view may still show rows from an
			// earlier item; the loop then reveals min(list size, 3), so two comments show rows 0
			// and 1 and leave row 2 hidden.
			for (int i = 0; i < viewHoler.nameList.length; i++) {
				viewHoler.nameList[i].setVisibility(View.GONE);
				viewHoler.commentList[i].setVisibility(View.GONE);
			}
			for (int i = 0; i < mItemList.get(position).getComments().size() && i < viewHoler.nameList.length; i++) {
				viewHoler.nameList[i].setText(mItemList.get(position)
						.getComments().get(i).getNick() + ":");
				viewHoler.nameList[i].setVisibility(View.VISIBLE);
				viewHoler.commentList[i].setText(mItemList.get(position)
						.getComments().get(i).getComment() + "");
				viewHoler.commentList[i].setVisibility(View.VISIBLE);
			}
		} else {
			viewHoler.ll_comment.setVisibility(View.GONE);
		}

		viewHoler.rl_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Logggz.d("devuser", "跳转到评论页面");
				if (UserCommon.isLoggedForword(mActivity, 0)) {
					Intent commentIntent = new Intent(mActivity,
							CommentActivity.class);
					commentIntent.putExtra("feedid",
							mItemList.get(position).getId());
					mActivity.startActivity(commentIntent);
				}
			}
		});

		viewHoler.iv_feed_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (UserCommon.isLoggedForword(mActivity, 0)) {
					// Status 0 opens PlayerLiveActivity with the live stream details, 1 only shows
					// a toast, and any other status plays the stored URL in VideoPlayerActivity;
					// both players get the item id as programmeid.
					if (mItemList.get(position).getStatus() == 0) {
						AnalysisHelper.onEvent(mActivity, StarPageAdapter.class, "starpage_live");
						Intent intent = new Intent(mActivity,
								PlayerLiveActivity.class);
						intent.putExtra("starid", mItemList.get(position)
								.getStarid());
						intent.putExtra("livename", mItemList.get(position)
								.getTitle());
						intent.putExtra("liveurl", mItemList.get(position)
								.getLive_url());
						intent.putExtra("liveid", mItemList.get(position)
								.getLive_id());
						intent.putExtra("programmeid", mItemList.get(position)
								.getId());
						intent.putExtra("starname", mItemList.get(position)
								.getNick());
						intent.putExtra("headurl", mItemList.get(position)
								.getHeadimage());
						intent.putExtra("cover", mItemList.get(position)
								.getUrl());
						mActivity.startActivity(intent);
					} else if (mItemList.get(position).getStatus() == 1) {
						Toast.makeText(mActivity, "敬请期待", Toast.LENGTH_SHORT).show();
					} else {
						AnalysisHelper.onEvent(mActivity, StarPageAdapter.class, "starpage_playback");
						Intent intent = new Intent(mActivity,
								VideoPlayerActivity.class);
						intent.putExtra("url", mItemList.get(position)
								.getLive_url());
						intent.putExtra("starid", mItemList.get(position)
								.getStarid());
						intent.putExtra("username", mItemList.get(position)
								.getNick());
						intent.putExtra("headurl", mItemList.get(position)
								.getHeadimage());
						intent.putExtra("cover", mItemList.get(position)
								.getUrl());
						intent.putExtra("programmeid", mItemList.get(position)
								.getId());
						intent.putExtra("livename", mItemList.get(position)
								.getTitle());
						mActivity.startActivity(intent);
					}
				}
			}
		});

		viewHoler.rl_zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (UserCommon.isLoggedForword(mActivity, 0)) {
					// The visible count goes up before the request is sent, so the user sees the
					// change while the network call is still pending.
					updateView(position);
					long tempClick = System.currentTimeMillis() - lastClick;
					lastClick = System.currentTimeMillis();
					// Delay 0 runs SupportTask as soon as the Timer thread is free, keeping the
					// network call off the UI thread.
					mTimer.schedule(
							new SupportTask(mItemList.get(position).getId()), 0);
				}
			}
		});
		viewHoler.iv_more_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ShareDialog dialog = new ShareDialog();
				dialog.showDialog(mActivity, mItemList.get(position).getNick(),
						mItemList.get(position).getTitle(),
						mItemList.get(position).getUrl(),
						mItemList.get(position).getId(), 0, "0", null, true);
			}
		});
		return v;
	}

	private int page = 1;
	private int totalPage = 1;

	/**
	 * page is incremented before the task starts so doInBackground asks for the next page: with
	 * page 2 and totalPage 3 it requests page 3, and a further call then only clears the loading
	 * state. The task is built with isShow false, so no progress dialog appears.
	 */
	public void loadMore() {
		Logggz.d("devuser", "loadMore" + totalPage);
		if (page < totalPage) {
			page++;
			Logggz.d("devuser", "加载更多");
			new getFeedListTask(false).execute();
		} else {
			mSwipeRefreshLayout.setLoading(false);
		}
	}

	/**
	 * Only acts when index is at or after the first visible row. The child index is relative to
	 * that row, counting the list's header (the star's page header): index 7 with first visible 5
	 * and one header uses child 3.
	 */
	public void updateView(int index) {
		int visiblePosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
		if (index - visiblePosition >= 0) {
			View view = mListView.getChildAt(index - visiblePosition);
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			viewHolder.tv_zan = (TextView) view.findViewById(R.id.tv_zan);
			// The new count is read back from the visible TextView rather than from the FeedItem,
			// so that text must be a plain integer, as getView sets it.
			String click = viewHolder.tv_zan.getText().toString();
			int clickNum = Integer.parseInt(click);
			clickNum++;
			// Writing the count into the item keeps it when getView rebinds the row later.
			mItemList.get(index).setSupport_count(clickNum);
			viewHolder.tv_zan.setText(clickNum + "");
		}
	}

	/**
	 * Carries the feed id captured at tap time, so the request targets that item even if the list
	 * changes before the Timer thread runs it.
	 */
	class SupportTask extends TimerTask {
		int feedid;

		public SupportTask(int feedid) {
			this.feedid = feedid;
		}

		@Override
		public void run() {
			RequestHelper.addFeedSupport(mActivity, feedid);
		}

	}

	/**
	 * Fetches one page for the current page, starid and sort; isShow decides whether a progress
	 * dialog is shown while it runs.
	 */
	private class getFeedListTask extends AsyncTask<Integer, Integer, String> {
		private ProgressDialog mProgressDialog;
		private boolean isShow = true;

		public getFeedListTask(boolean isShow) {
			this.isShow = isShow;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShow)
				mProgressDialog = DialogHelper.showProgress(mActivity, "刷新中");
		}

		@Override
		protected String doInBackground(Integer... params) {
			// page is read when the background work runs, after loadMore has already advanced it.
			return RequestHelper.getFeedList(mActivity, page + "", starid, sort);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Loading state is cleared before the result is checked, so it ends on success and
			// failure alike.
			mSwipeRefreshLayout.setLoading(false);
			Logggz.d("devuser", "请求艺人首页:" + result);
			if (isShow) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			boolean loaded = false;
			// A null or malformed result, or a failed isSuccess check, leaves loaded false;
			// exceptions are only logged.
			try{
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(mActivity)) {
					ArrayList<FeedItem> itemList = GlobalApplication
							.getGson()
							.fromJson(
									jsonResult.getListJson("feeds"),
									new TypeToken<ArrayList<FeedItem>>() {
									}.getType());
					// Appends to the same list object the caller passed to the constructor, then
					// notifies the ListView to redraw.
					mItemList.addAll(itemList);
					loaded = true;
					notifyDataSetChanged();
				}
			}catch(Exception e){
				Logggz.printStackTrace(e);
			}
			// Undoes the increment from loadMore so the same page is requested again on the next
			// call: page 3 after a failed load drops back to 2.
			if (!loaded) {
				page--;
			}
		}
	}

}
