/*
 * Shows a profile page for the user named by the "starid" intent extra: a header with counts,
 * remark, badge and a follow toggle sits above a list of that user's feed items. onCreate starts
 * one feed load and one profile load. Each finished feed load starts another profile load, and a
 * successful profile parse sends message 0 to mHandler, which fills the header. The sort field is
 * shared by the hot and new tabs, the feed task and the adapter. Tab switches, pull-to-refresh and
 * any activity result each reload the feed, and every successful load installs a new adapter.
 */
package com.obsazo.live.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.ui.adapter.StarPageAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.UserMdfInfActivity;
import com.obsazo.ui.model.FeedItem;
import com.obsazo.util.Utils;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.RefreshLayout;

import java.util.ArrayList;

import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class StarPageActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
		View.OnClickListener {
	private ListView mListView;
	private StarPageAdapter mAdapter;
	private RefreshLayout swipeRefreshLayout;
	private TextView tv_starName, tv_follows, tv_fans, tv_flowers, tv_remark,
			tv_verify;
	private RecyclingImageView iv_head, iv_back_bg;
	private String starId;
	private String starName;
	private ImageView iv_attention, iv_edit, iv_star_type;
	/**
	 * Stays null until the first successful profile response, and the handler skips all header
	 * updates while it is null.
	 */
	private StarInfo mStarInfo = null;
	/**
	 * Passed to both the feed request and the adapter, so pages loaded later keep the same
	 * ordering as the first page.
	 */
	private int sort = 1;// 0最新 1最热
	private CheckBox cb_left, cb_right;
	private RelativeLayout rl_right, rl_left;
	/**
	 * Created at the end of onCreate, after the tasks start. Their onPostExecute runs on the main
	 * thread only after onCreate returns, so this is set by the time a profile result arrives.
	 */
	private Handler mHandler;

	/**
	 * Parsed profile fields. isFollow 0 means not followed. starType 0 hides the badge, 1 and 2
	 * pick a badge image, and any other value leaves the badge as the layout set it.
	 */
	private class StarInfo {
		public String remark = "";
		public String headImage = "";
		public String backImage = "";
		public int follows = 0;
		public int fans = 0;
		public int flowers = 0;
		public int isFollow;
		public String verify = "";
		public int starType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.star_page);

		// When logged in, this must be non-null, because it is compared with equals further down.
		starId = getIntent().getStringExtra("starid");
		starName = getIntent().getStringExtra("starname");

		mListView = (ListView) findViewById(R.id.listview);

		tv_starName = (TextView) findViewById(R.id.tv_star_name);
		tv_starName.setText(starName);

		View v = getLayoutInflater().inflate(R.layout.star_header, null);
		iv_head = (RecyclingImageView) v.findViewById(R.id.iv_head);
		iv_star_type = (ImageView) v.findViewById(R.id.iv_star_type);
		tv_follows = (TextView) v.findViewById(R.id.tv_follows);
		tv_fans = (TextView) v.findViewById(R.id.tv_fans);
		tv_flowers = (TextView) v.findViewById(R.id.tv_flowers);
		tv_remark = (TextView) v.findViewById(R.id.tv_star_remark);
		tv_verify = (TextView) v.findViewById(R.id.tv_star_verify);

		iv_attention = (ImageView) v.findViewById(R.id.iv_attention);
		iv_edit = (ImageView) v.findViewById(R.id.iv_edit);

		cb_left = (CheckBox) v.findViewById(R.id.cb_left);
		cb_right = (CheckBox) v.findViewById(R.id.cb_right);

		rl_left = (RelativeLayout) v.findViewById(R.id.rl_left);
		rl_right = (RelativeLayout) v.findViewById(R.id.rl_right);

		iv_attention.setOnClickListener(this);
		v.findViewById(R.id.ll_fans).setOnClickListener(this);
		v.findViewById(R.id.ll_flower).setOnClickListener(this);
		v.findViewById(R.id.ll_follow).setOnClickListener(this);

		v.findViewById(R.id.rl_left).setOnClickListener(this);
		v.findViewById(R.id.rl_right).setOnClickListener(this);

		// Makes the header the list's first row, so every adapter installed later shows its feed
		// rows below it.
		mListView.addHeaderView(v);

		findViewById(R.id.iv_back).setOnClickListener(this);

		// 下拉刷新
		swipeRefreshLayout = (RefreshLayout) findViewById(R.id.refresh);
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setOnLoadListener(this);

		// The first load shows a progress dialog. A pull-to-refresh passes false because the swipe
		// spinner is already visible.
		new getFeedListTask(true).execute();
		new getStarInfoTask().execute();

		if (UserCommon.isLogged()) {
			// 判断userid
			if (starId.equals(GlobalCurrentData.getLogin().id + "")) {
				iv_edit.setVisibility(View.VISIBLE);
				iv_attention.setVisibility(View.GONE);
				iv_edit.setOnClickListener(this);
			} else {
				iv_edit.setVisibility(View.GONE);
				iv_attention.setVisibility(View.VISIBLE);
				iv_attention.setOnClickListener(this);
			}
		}

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 0 is the only one this activity sends, posted after a successful profile
				// parse.
				switch (msg.what) {
				case 0:
					if (mStarInfo != null) {
						tv_follows.setText(mStarInfo.follows + "");
						tv_fans.setText(mStarInfo.fans + "");
						// Only the flower count goes through Utils.getCount; follows and fans are
						// shown as plain integers.
						tv_flowers.setText(Utils.getCount(mStarInfo.flowers));
						tv_remark.setText(mStarInfo.remark);
						tv_verify.setText(mStarInfo.verify);

						// Any non-zero isFollow marks the icon as selected.
						if (mStarInfo.isFollow == 0) {
							iv_attention.setSelected(false);
						} else {
							iv_attention.setSelected(true);
						}

						if (!StringUtil
								.isNullOrWhiteSpace(mStarInfo.headImage))
							iv_head.loadUrl(mStarInfo.headImage,
									ImageLoaderOptionsHelper.getNewLivePic(0));

						if (mStarInfo.starType == 0) {
							iv_star_type.setVisibility(View.GONE);
						} else if (mStarInfo.starType == 1) {
							iv_star_type.setVisibility(View.VISIBLE);
							iv_star_type
									.setBackgroundResource(R.drawable.ico_verify_yiren_48);
						} else if (mStarInfo.starType == 2) {
							iv_star_type.setVisibility(View.VISIBLE);
							iv_star_type
									.setBackgroundResource(R.drawable.ico_verify_daren_48);
						}
					}

					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * starid is sent with the logged-in user's id; on failure the response produces a toast and the
	 * icon returns to its previous state.
	 */
	private class requestFollowTask extends AsyncTask<Integer, Integer, String> {
		private String starid = "0";
		private int op = 0;

		/**
		 * op comes from onClick: 1 when the icon was just selected (follow) and 0 when it was just
		 * cleared (unfollow).
		 */
		public requestFollowTask(String id, int op) {
			this.starid = id;
			this.op = op;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Integer... params) {
			Logggz.d("devlog", "请求关注:" + starid);
			return RequestHelper.reqFollow(StarPageActivity.this, starid + "",
					GlobalCurrentData.getLogin().id + "", op);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				JsonResult jsonResult = new JsonResult(result);
				// On success the icon already shows the new state, so nothing else is needed.
				if (jsonResult.isSuccess(StarPageActivity.this)) {

				} else {
					// Restores the state from before the click. For example, with op 0 the icon
					// had been cleared, so it is selected again; with op 1 it is cleared again.
					iv_attention.setSelected(op == 0);
					Toast.makeText(StarPageActivity.this, "关注失败", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception ex) {
				// A response that cannot be parsed reverts the icon the same way, but shows no
				// toast.
				iv_attention.setSelected(op == 0);
				Logggz.printStackTrace(ex);
			}
		}
	}

	private class getStarInfoTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			return RequestHelper.getStarIntroInfo(StarPageActivity.this,
					starId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Logggz.d("devlog", "艺人简介--->" + result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(StarPageActivity.this)) {
					// A new object is made only on success, so a failed request keeps the
					// previously shown info.
					mStarInfo = new StarInfo();

					mStarInfo.backImage = jsonResult.getListJson("backImage");
					mStarInfo.headImage = jsonResult.getListJson("headImage");
					mStarInfo.fans = jsonResult.getIntListJson("fans");
					mStarInfo.flowers = jsonResult.getIntListJson("flowers");
					mStarInfo.follows = jsonResult.getIntListJson("follows");
					mStarInfo.remark = jsonResult.getListJson("remark");
					mStarInfo.verify = jsonResult.getListJson("verify");
					mStarInfo.isFollow = jsonResult.getIntListJson("isFollow");
					mStarInfo.starType = jsonResult.getIntListJson("star_type");

					// The header is filled in the handler, which runs on the main thread.
					mHandler.sendEmptyMessage(0);
				}

			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoad() {
		// Page loading is left to the adapter, which was given the total page count. mAdapter is
		// null until the first feed load succeeds.
		mAdapter.loadMore();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Passes false so no progress dialog is shown, since the swipe spinner is already showing.
		new getFeedListTask(false).execute();
	}

	private class getFeedListTask extends AsyncTask<Integer, Integer, String> {
		private boolean isShow = true;
		private ProgressDialog mProgressDialog;

		public getFeedListTask(boolean isShow) {
			this.isShow = isShow;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShow)
				mProgressDialog = DialogHelper.showProgress(
						StarPageActivity.this, "刷新中");
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Always asks for page "1"; later pages are fetched by the adapter's loadMore.
			return RequestHelper.getFeedList(StarPageActivity.this, "1",
					starId, sort);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Stops the swipe spinner whether the request succeeded or failed.
			swipeRefreshLayout.setRefreshing(false);
			// Refetches the profile after every feed load so the counts update on refresh. On
			// startup this means the profile is requested twice.
			new getStarInfoTask().execute();

			Logggz.d("devlog", "请求艺人首页:" + result);

			// Only dismissed when this task created the dialog; with isShow false, mProgressDialog
			// is never set.
			if (isShow) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(StarPageActivity.this)) {
					swipeRefreshLayout.setRefreshing(false);
					ArrayList<FeedItem> itemList = GlobalApplication
							.getGson()
							.fromJson(
									jsonResult.getListJson("feeds"),
									new TypeToken<ArrayList<FeedItem>>() {
									}.getType());
					// Each load replaces the whole adapter, passing totalPage and the current
					// sort, so the list restarts from the first page.
					mAdapter = new StarPageAdapter(StarPageActivity.this,
							itemList, mListView, starId + "",
							jsonResult.getIntListJson("totalPage"),
							swipeRefreshLayout, sort);
					mListView.setAdapter(mAdapter);
				}
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;

		case R.id.iv_attention:

			// If the login check fails, the icon and follow state stay as they were. Otherwise the
			// icon flips at once, and the task reverts it if the request fails.
			if (UserCommon.isLoggedForword(this, 0))
				if (iv_attention.isSelected()) {
					iv_attention.setSelected(false);
					new requestFollowTask(starId, 0).execute();
				} else {
					iv_attention.setSelected(true);
					new requestFollowTask(starId, 1).execute();
				}

			break;

		// 热门
		case R.id.rl_left:
			AnalysisHelper.onEvent(StarPageActivity.this,
					StarPageActivity.class, "starpage_hot");
			cb_left.setChecked(true);
			cb_right.setChecked(false);
			// The left tab uses sort 1 and the right tab uses sort 0. Each tab reloads with a
			// dialog and installs a new adapter.
			sort = 1;
			new getFeedListTask(true).execute();
			break;
		// 最新
		case R.id.rl_right:
			AnalysisHelper.onEvent(StarPageActivity.this,
					StarPageActivity.class, "starpage_new");
			cb_left.setChecked(false);
			cb_right.setChecked(true);
			sort = 0;
			new getFeedListTask(true).execute();
			break;

		case R.id.ll_fans:
			Intent intent1 = new Intent(this, FansActivity.class);
			intent1.putExtra("starid", starId);
			startActivity(intent1);
			break;

		case R.id.ll_flower:
			Intent intent2 = new Intent(this, GetFlowersActivity.class);
			intent2.putExtra("starid", starId);
			startActivity(intent2);
			break;

		case R.id.ll_follow:
			Intent intent3 = new Intent(this, MyAttentionActivity.class);
			intent3.putExtra("starid", starId);
			startActivity(intent3);
			break;

		case R.id.iv_edit:
			Intent intent4 = new Intent(this, UserMdfInfActivity.class);
			// The request code 1000 is not checked when the result comes back.
			startActivityForResult(intent4, 1000);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 刷新
		new getFeedListTask(true).execute();
	}
}
