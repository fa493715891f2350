/*
 * Shows a paged list of search results for the keyword passed in the intent, under a header with a
 * name and, for type 1, a coloured description. getListTask fetches page mCurpage through
 * RequestHelper.getSearchContent, parses the items with Gson and appends them to mItemList, which
 * ClassifyAdapter reads directly. Pull-to-refresh resets paging and marks the next result to
 * replace the list, while load-more asks for the next page until the server's total is reached.
 * Tapping a cover opens a live room, a toast or a playback screen, depending on the item's status.
 */
package com.obsazo.live.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.image.GlideCircleTransform;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.model.HomePageItem;
import com.obsazo.waterfall.XListView;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.RefreshLayout;
import com.ixsatro.streamingplayer.PlayerLiveActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.Logggz;

public class ClassifyActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private ImageView iv_back;
	private List<HomePageItem> mItemList = new ArrayList<HomePageItem>();
	private XListView mListView;
	private ClassifyAdapter mAdapter;
	/**
	 * A page number starting at 1. After each successful response it is overwritten with the
	 * server's "curpage".
	 */
	private int mCurpage = 1;
	/**
	 * Stays 0 until the first successful response, so load-more before then only stops the footer.
	 */
	private int mTotalPage;
	/**
	 * Set by onRefresh and cleared by the first successful response, which empties mItemList
	 * before appending.
	 */
	private boolean isRefreshing = false;
	private TextView tv_classify_name;
	private String name;
	private String keyword;
	private String description;
	private TextView tv_description;
	private boolean falg;
	private String color;

	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
		name = getIntent().getStringExtra("name");
		keyword = getIntent().getStringExtra("keyword");
		description = getIntent().getStringExtra("description");
		// Defaults to 1 when the extra is missing.
		type = getIntent().getIntExtra("type", 1);
		color = getIntent().getStringExtra("color");
		tv_classify_name = (TextView) findViewById(R.id.tv_classify_name);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_description = (TextView) findViewById(R.id.tv_description);
		mListView = (XListView) findViewById(R.id.xlv_discover_classify);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		tv_classify_name.setText(name);
		iv_back.setOnClickListener(this);
		// Only types 1 and 4 are handled. Any other value leaves the description view as the
		// layout defines it.
		switch (type) {
			case 1:
				tv_description.setVisibility(View.VISIBLE);
				tv_description.setText(description);
				// The "color" extra must be a colour string that Color.parseColor accepts, such as
				// "#RRGGBB". Otherwise this throws and onCreate fails.
				tv_description.setBackgroundColor(Color.parseColor(color));
				falg = true;
				break;
			case 4:
				falg = false;
				tv_description.setVisibility(View.GONE);
				break;
		}
		// The first load shows a progress dialog, while refresh and load-more rely on the list's
		// own indicators.
		new getListTask(true).execute();
	}

	public void inVisibleView() {
		tv_description.setVisibility(View.GONE);
	}

	public void visibleView() {
		tv_description.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only iv_back is given this listener, so any click here closes the screen.
		finish();
	}

	@Override
	public void onRefresh() {
		mCurpage = 1;
		// Clearing the adapter makes onPostExecute create a new one and set it on the list.
		mAdapter = null;
		isRefreshing = true;
		new getListTask(false).execute();
	}

	@Override
	public void onLoadMore() {
		// Example: with curpage 2 and totalPage 3, page 3 is requested. Once on page 3 the footer
		// just stops.
		if (mCurpage < mTotalPage) {
			mCurpage++;
			new getListTask(false).execute();
		} else
			mListView.stopLoadMore();

	}

	/**
	 * The constructor flag decides whether a blocking progress dialog is shown for this load.
	 */
	private class getListTask extends AsyncTask<Integer, Integer, String> {
		private ProgressDialog mProgressDialog;
		private boolean isShow = true;
		private int mTotalItems;

		public getListTask(boolean isShow) {
			this.isShow = isShow;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShow)
				mProgressDialog = DialogHelper.showProgress(ClassifyActivity.this, "刷新中");
		}

		@Override
		protected String doInBackground(Integer... params) {
			// mCurpage is read when the background work runs, so it picks up the value set by
			// onRefresh or onLoadMore.
			return RequestHelper.getSearchContent(ClassifyActivity.this, keyword, mCurpage + "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isShow) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// Both indicators are stopped before parsing, so they end even when the response
			// fails.
			mListView.stopRefresh();
			mListView.stopLoadMore();
			try {
				JsonResult res = new JsonResult(result);
				if (res.isSuccess(ClassifyActivity.this)) {
					Gson gson = GlobalApplication.getGson();
					ArrayList<HomePageItem> itemList = gson.fromJson(res.getListJson("items"),
							new TypeToken<ArrayList<HomePageItem>>() {
							}.getType());
					// These server values replace the locally incremented page and drive the next
					// onLoadMore check.
					mCurpage = res.getIntListJson("curpage");
					mTotalPage = res.getIntListJson("totalPage");
					mTotalItems = res.getIntListJson("totalItems");
					Logggz.e("dev_two", "mTotalItems" + mTotalItems);
					// The list is cleared only after a successful response. If a refresh fails,
					// the flag stays set and the next successful load replaces the list.
					if (isRefreshing) {
						mItemList.clear();
						isRefreshing = false;
					}
					mItemList.addAll(itemList);
					// The adapter is created on the first successful load, and again after a
					// refresh has nulled it.
					if (null == mAdapter) {
						mAdapter = new ClassifyAdapter(ClassifyActivity.this);
						mListView.setAdapter(mAdapter);
					}
					mAdapter.notifyDataSetChanged();

				}

			} catch (Exception ex) {
				// Parse and network failures are only logged, and the list keeps its current
				// items.
				Logggz.printStackTrace(ex);
			}
		}
	}

	/**
	 * Reads the enclosing activity's mItemList directly, so the list must be changed on the UI
	 * thread before notifyDataSetChanged.
	 */
	class ClassifyAdapter extends BaseAdapter {
		private Activity mActivity;
		private RefreshLayout mLayout;
		private int currentPage = 1;
		private RequestManager glideRequest;
		private GlideCircleTransform circleTransform;

		public ClassifyAdapter(Activity context) {
			mActivity = context;
			glideRequest = Glide.with(context);
			circleTransform = new GlideCircleTransform(context);
		}

		@Override
		public int getCount() {
			return mItemList == null ? 0 : mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the HomePageItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows are inflated once and their views are cached in a ViewHolder tag. Recycled
			// rows reuse those cached views.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = mActivity.getLayoutInflater().inflate(R.layout.search_content_item, null);
				viewHolder.iv_head = (RecyclingImageView) convertView.findViewById(R.id.iv_head_pic);
				viewHolder.iv_item_pic = (RecyclingImageView) convertView.findViewById(R.id.iv_item_pic);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_username);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				viewHolder.iv_star_type = (ImageView) convertView.findViewById(R.id.iv_star_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			glideRequest.load(mItemList.get(position).getCover()).into(viewHolder.iv_item_pic);
			glideRequest.load(mItemList.get(position).getHeadImage()).transform(circleTransform).into(viewHolder.iv_head);
			// 主播状态（0正常或一人，1壹人，2大人）
			if (mItemList.get(position).getStar_type() == 0) {
				viewHolder.iv_star_type.setVisibility(View.GONE);
			} else if (mItemList.get(position).getStar_type() == 1) {
				viewHolder.iv_star_type.setVisibility(View.VISIBLE);
				viewHolder.iv_star_type.setBackgroundResource(R.drawable.ico_verify_yiren_48);
			} else if (mItemList.get(position).getStar_type() == 2) {
				viewHolder.iv_star_type.setVisibility(View.VISIBLE);
				viewHolder.iv_star_type.setBackgroundResource(R.drawable.ico_verify_daren_48);
			}
			viewHolder.tv_name.setText(mItemList.get(position).getName());
			viewHolder.tv_title.setText(mItemList.get(position).getTitle());
			// Status 0 shows the on-air icon and 1 the notice icon. Every other value falls
			// through to the replay icon.
			if (mItemList.get(position).getStatus() == 0) {
				viewHolder.iv_type.setBackgroundResource(R.drawable.ico_hotlist_onair_small);
			} else if (mItemList.get(position).getStatus() == 1) {
				viewHolder.iv_type.setBackgroundResource(R.drawable.ico_hotlist_notice_small);
			} else
				viewHolder.iv_type.setBackgroundResource(R.drawable.ico_hotlist_replay_small);

			// A new listener is set on each bind and captures the final position, so a recycled
			// row acts on the item it currently shows.
			viewHolder.iv_item_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemList.get(position).getStatus() == 0) {

						// Live items open only when UserCommon.isLoggedForword returns true.
						if (UserCommon.isLoggedForword(mActivity, 0)) {

							// A live_type of 0 opens the in-app LiveActivity after storing the
							// live and programme ids in shared static state. Any other live_type
							// starts PlayerLiveActivity with the stream details as extras.
							if (mItemList.get(position).getLive_type() == 0) {
								LiveInfo liveinfo = new LiveInfo();
								liveinfo.setId(mItemList.get(position).getLive_id());
								LiveCurrentData.setLiveInfo(liveinfo);
								// The live id is stored in LiveCurrentData and WsReqBase before
								// LiveActivity starts, so that screen can read it.
								WsReqBase.setCurrentLiveId(liveinfo.getId());

								GlobalCurrentData.setProgrammeId(mItemList.get(position).getProgram_id());
								GlobalCurrentData.setProgrammeImg(mItemList.get(position).getCover());
								IntentCommon.startForResult(mActivity, LiveActivity.class, 0);
							} else {
								AnalysisHelper.onEvent(mActivity, ClassifyActivity.class, "topic_live");
								Intent intent = new Intent(mActivity, PlayerLiveActivity.class);
								intent.putExtra("isLive", true);
								intent.putExtra("liveurl", mItemList.get(position).getLive_url());
								intent.putExtra("starid", mItemList.get(position).getStarid() + "");
								intent.putExtra("livename", mItemList.get(position).getTitle());
								intent.putExtra("liveid", mItemList.get(position).getLive_id());
								intent.putExtra("programmeid", mItemList.get(position).getProgram_id());
								intent.putExtra("starname", mItemList.get(position).getName());
								intent.putExtra("cover", mItemList.get(position).getCover());
								intent.putExtra("headurl", mItemList.get(position).getHeadImage());
								mActivity.startActivity(intent);
							}
						}
					} else if (mItemList.get(position).getStatus() == 1) {
						Toast.makeText(mActivity, "敬请期待", Toast.LENGTH_SHORT).show();
					} else {
						// Any status other than 0 or 1 is treated as a playback and opens
						// VideoPlayerActivity with the item's URL and details.
						AnalysisHelper.onEvent(mActivity, ClassifyActivity.class, "topic_playback");
						Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
						intent.putExtra("starid", mItemList.get(position).getStarid() + "");
						intent.putExtra("url", mItemList.get(position).getLive_url());
						intent.putExtra("username", mItemList.get(position).getName());
						intent.putExtra("headurl", mItemList.get(position).getHeadImage());
						intent.putExtra("programmeid", mItemList.get(position).getProgram_id());
						intent.putExtra("cover", mItemList.get(position).getCover());
						intent.putExtra("livename", mItemList.get(position).getTitle());
						mActivity.startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			RecyclingImageView iv_item_pic, iv_head;
			/**
			 * This single icon shows live, upcoming or replay, as chosen in getView.
			 */
			ImageView iv_type;// 直播 预告 回放
			TextView tv_name;
			TextView tv_title;
			public ImageView iv_star_type;
		}

	}

}
