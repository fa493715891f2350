/*
 * Shows a paged list of artists followed either by the logged-in user or by the artist whose id
 * arrives as the "starid" extra, chosen by the "ismy" extra, and lets each row be followed or
 * unfollowed in place. MyAttentionAsyncTask fetches one page, appends it to mItemList (or replaces
 * the list after a pull-to-refresh), rebuilds isChecked and notifies MyAttentionAdapter. The
 * paging fields mCurpage, mTotalPage, isLoading and isRefreshing are shared by onRefresh, onLoad
 * and the task's onPostExecute, which clears or rolls them back. A follow-button tap changes the
 * row first, then requestFollowTask sends the request and reverts the row if it fails.
 */
package com.obsazo.live.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class MyAttentionActivity extends Activity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, View.OnClickListener {

	/**
	 * Rows of every page loaded so far, in server order; the adapter and isChecked both index into
	 * it by list position.
	 */
	private List<MyAttentionItem> mItemList;
	private MyAttentionAdapter mMyAttentionAdapter;

	private ListView lv_myattention_list;
	private ImageView iv_back;
	/**
	 * Page count from the last successful response; onLoad asks for more only while mCurpage is
	 * below it.
	 */
	private int mTotalPage;
	private String mStarId;

	private RefreshLayout mRefreshLayout;
	private TextView tv_page_name;

	/**
	 * Page currently requested or last loaded, starting at 1; onRefresh resets it and onLoad
	 * advances it.
	 */
	private int mCurpage = 1;
	/**
	 * Follow state chosen by the latest button tap, 1 to follow and 0 to unfollow, handed to
	 * requestFollowTask.
	 */
	private int isFollow = 1;
	/**
	 * Read once when the activity is constructed, so a logged-in user must already exist at that
	 * point.
	 */
	private final String mUserId = GlobalCurrentData.getLogin().id + "";
	public boolean isMy = false;
	/**
	 * Stops a second next-page request from starting; onPostExecute clears it whatever the result.
	 */
	private boolean isLoading = false;
	/**
	 * Tells onPostExecute to clear the old rows before adding page 1, and stops refreshes from
	 * overlapping.
	 */
	private boolean isRefreshing = false;

	/**
	 * Follow state per list position, rebuilt by initStatus after each load; the button handler
	 * reads and flips it.
	 */
	public Map<Integer, Boolean> isChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myattention);
		mStarId = getIntent().getStringExtra("starid");
		isMy = getIntent().getBooleanExtra("ismy", false);
		lv_myattention_list = (ListView) findViewById(R.id.lv_myattention_list);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mItemList = new ArrayList<MyAttentionItem>();

		tv_page_name = (TextView) findViewById(R.id.tv_page_name);
		if (isMy) {
			tv_page_name.setText("我关注的艺人");
		} else {
			tv_page_name.setText("Ta关注的艺人");
		}

		// The first page is requested here; its onPostExecute uses mRefreshLayout, which is
		// assigned below, but that callback runs on the main thread only after onCreate has
		// returned.
		new MyAttentionAsyncTask().execute();

		iv_back.setOnClickListener(this);

		mRefreshLayout = (RefreshLayout) findViewById(R.id.swipe);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setOnLoadListener(this);
		mRefreshLayout.setColorScheme(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener, so any click closes the screen.
		finish();
	}

	@Override
	public void onRefresh() {
		if (!isRefreshing) {
			// Starts over from page 1; the isRefreshing flag makes the task replace the list
			// instead of appending to it.
			mCurpage = 1;
			isRefreshing = true;
			new MyAttentionAsyncTask().execute();
		}
	}

	@Override
	public void onLoad() {
		Logggz.d("umeng", "onload");
		// Loads the next page only when no load is running, a first page has arrived (the adapter
		// exists) and pages remain; for example, with mCurpage 1 and mTotalPage 3 this requests
		// page 2.
		if (!isLoading && mMyAttentionAdapter != null
				&& mCurpage < mTotalPage) {
			isLoading = true;
			mCurpage += 1;
			Logggz.d("umeng", "onload");
			mRefreshLayout.setLoading(true);
			new MyAttentionAsyncTask().execute();
		}

	}

	/**
	 * 初始化每一项关注按钮的选中状态为该项的关注状态
	 */

	private void initStatus() {
		// Each entry mirrors the item's isFollow, so 0 maps to false and any other value to true,
		// for every position of the merged list.
		isChecked = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mItemList.size(); i++) {
			isChecked.put(i, mItemList.get(i).isFollow != 0);
		}
	}

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		RecyclingImageView mHeadView;
		TextView mRemark, mNick, mFollowersCount;
		ImageView mMyattentionBtn;
		public ImageView mStar_type;
	}

	class MyAttentionItem {
		public String nick, headImage, remark;
		// headImage:头像，nick：昵称(歌手名字)，remark：备注，followersCount：粉丝数（总共多少粉丝）
		public int starid, followersCount;
		// starid:歌手id,isFollow:是否关注
		public int isFollow = 1;// 默认是1
		public int star_type;// 艺人身份认证,0没有，1艺人，2达人
	};

	//**********************关注******************************

	class FollowTimerTask extends TimerTask {

		private String starid;
		private int follow;

		public FollowTimerTask(String starid, int isFollow) {
			this.starid = starid;
			this.follow = isFollow;
		}

		@Override
		public void run() {
			RequestHelper.reqFollow(MyAttentionActivity.this, starid, mUserId,
					follow);
		}
	}

	/**
	 * Binds mItemList to the list rows; the holder field keeps the holder of the row bound most
	 * recently, and AttentionClick reads its button id.
	 */
	class MyAttentionAdapter extends BaseAdapter {
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return mItemList != null ? mItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MyAttentionItem mMyAttentionItem;
			// A new row is inflated and its views are cached in a ViewHolder stored as the tag; a
			// recycled row reuses that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MyAttentionActivity.this,
						R.layout.item_myattention_list, null);
				convertView.setTag(holder);
				holder.mHeadView = (RecyclingImageView) convertView
						.findViewById(R.id.iv_headView);
				holder.mNick = (TextView) convertView.findViewById(R.id.tv_nick);
				holder.mRemark = (TextView) convertView
						.findViewById(R.id.tv_remark);
				holder.mFollowersCount = (TextView) convertView
						.findViewById(R.id.tv_mFollowersCount);
				holder.mMyattentionBtn = (ImageView) convertView
						.findViewById(R.id.iv_myattentionBtn);
				holder.mStar_type = (ImageView) convertView
						.findViewById(R.id.iv_star_type);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Tapping a row opens StarPageActivity for that artist, passing its numeric id as a
			// string under "starid" and its nick under "starname".
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyAttentionActivity.this,
							StarPageActivity.class);
					intent.putExtra("starid", mItemList.get(position).starid
							+ "");
					intent.putExtra("starname", mItemList.get(position).nick);
					Logggz.d("lisi",
							"传给star的id" + mItemList.get(position).starid);
					startActivity(intent);
				}
			});
			mMyAttentionItem = mItemList.get(position);
			// An empty head image cancels any load still running on the recycled view and clears
			// it, so the previous row's picture does not remain.
			if (!StringUtil.isNullOrWhiteSpace(mMyAttentionItem.headImage)) {
				holder.mHeadView.loadUrl(mMyAttentionItem.headImage,
						ImageLoaderOptionsHelper.getNewLivePic(0));
			} else {
				holder.mHeadView.cancleLoading();
				holder.mHeadView.setImageDrawable(null);
			}

			// star_type 0 hides the badge, 1 shows the artist badge and 2 shows the talent badge.
			if (mMyAttentionItem.star_type == 0) {
				holder.mStar_type.setVisibility(View.GONE);
			} else if (mMyAttentionItem.star_type == 1) {
				holder.mStar_type.setVisibility(View.VISIBLE);
				holder.mStar_type
						.setBackgroundResource(R.drawable.ico_verify_yiren_48);
			} else if (mMyAttentionItem.star_type == 2) {
				holder.mStar_type.setVisibility(View.VISIBLE);
				holder.mStar_type
						.setBackgroundResource(R.drawable.ico_verify_daren_48);
			}
			holder.mNick.setText(mMyAttentionItem.nick);
			holder.mRemark.setText(mMyAttentionItem.remark);
			holder.mFollowersCount.setText(mMyAttentionItem.followersCount + "");

			// The button background follows the item's isFollow: 0 shows the normal follow button,
			// any other value the followed state.
			if (mItemList.get(position).isFollow == 0) {
				holder.mMyattentionBtn
						.setBackgroundResource(R.drawable.btn_follow_small_normal);
			} else {
				holder.mMyattentionBtn
						.setBackgroundResource(R.drawable.btn_follow_small_click);
			}
			// A new listener is attached on every bind, so the position it captures matches the
			// row's current content.
			holder.mMyattentionBtn.setOnClickListener(new AttentionClick(
					position));
			return convertView;
		}

		/**
		 * 关注按钮的点击事件。
		 */
		class AttentionClick implements View.OnClickListener {
			/**
			 * Index in mItemList of the item this row showed when it was bound.
			 */
			private int position;

			public AttentionClick(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				int resId = v.getId();
				// Every row's button is looked up by the same id, so this matches a tap on any
				// follow button.
				if (resId == holder.mMyattentionBtn.getId()) {
					// The tapped row is found among the list's visible children: for position 12
					// with first visible position 10 it is child 2.
					int visiblePosition = lv_myattention_list
							.getFirstVisiblePosition();
					if (position - visiblePosition >= 0) {
						View view = lv_myattention_list
								.getChildAt(position - visiblePosition);
						ViewHolder holder = (ViewHolder) view.getTag();
						holder.mFollowersCount = (TextView) view
								.findViewById(R.id.tv_mFollowersCount);
						holder.mMyattentionBtn = (ImageView) view
								.findViewById(R.id.iv_myattentionBtn);
						// Flips isChecked and the item's isFollow; the follower text shows the
						// stored count when followed and one less when unfollowed, for example 10
						// and 9.
						if (!isChecked.get(position)) {
							isChecked.put(position, true);
							mItemList.get(position).isFollow = 1;
							holder.mFollowersCount.setText(mItemList
									.get(position).followersCount + "");
							holder.mMyattentionBtn
									.setBackgroundResource(R.drawable.btn_follow_small_click);
							isFollow = 1;
						} else if (isChecked.get(position)) {
							isChecked.put(position, false);
							mItemList.get(position).isFollow = 0;
							holder.mFollowersCount.setText(mItemList
									.get(position).followersCount - 1 + "");
							holder.mMyattentionBtn
									.setBackgroundResource(R.drawable.btn_follow_small_normal);
							isFollow = 0;
						}
						// The row is updated before the server answers. The request sends op 1 to
						// follow and 0 to unfollow, and a failure puts the row back.
						new requestFollowTask(mItemList.get(position).starid,
								isFollow).execute();
					}
				}

			}

		}

	}

	// **********************获取明星列表***************************
	class MyAttentionAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * The page this task was created for, captured at construction so a failure can roll
		 * mCurpage back even if it has moved on since.
		 */
		private final int mPage = mCurpage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			// Fetches either the logged-in user's own list or the list of the artist in mStarId;
			// mCurpage is read when the task runs.
			if (isMy) {
				response = RequestHelper.reqMyAttention(MyAttentionActivity.this,
						mUserId, mCurpage + "");
			} else {
				response = RequestHelper.reqStarAttention(MyAttentionActivity.this,
						mStarId + "", mUserId, mCurpage + "");
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both indicators stop and isLoading clears before parsing, so a failed response does
			// not leave the list stuck in loading.
			mRefreshLayout.setRefreshing(false);
			mRefreshLayout.setLoading(false);
			isLoading = false;
			Logggz.d("lisi", "关注艺人列表:" + result);
			boolean ok = false;
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(MyAttentionActivity.this)) {

					// Rows are parsed from the "rows" array of the response with the app's shared
					// Gson.
					ArrayList<MyAttentionItem> itemList = (ArrayList<MyAttentionItem>) GlobalApplication
							.getGson().fromJson(jsonResult.getListJson("rows"),
									new TypeToken<ArrayList<MyAttentionItem>>() {
									}.getType());
					if (isMy) {
						// 如果是自己，都标记为已关注
						for (int x = 0; x < itemList.size(); x++) {
							itemList.get(x).isFollow = 1;
						}
					}
					// A refresh swaps the old rows for page 1, while a next-page load keeps them
					// and appends.
					if (isRefreshing) {
						isRefreshing = false;
						mItemList.clear();
					}
					mItemList.addAll(itemList);
					// totalPage is taken again from every successful response.
					mTotalPage = jsonResult.getIntListJson("totalPage");
					// The adapter is created on the first successful load only; after that
					// notifyDataSetChanged redraws from the shared list.
					if (mMyAttentionAdapter == null) {
						mMyAttentionAdapter = new MyAttentionAdapter();
						lv_myattention_list.setAdapter(mMyAttentionAdapter);
					}
					// isChecked has to be rebuilt after the merge so the new positions have
					// entries before any button tap.
					initStatus();
					mMyAttentionAdapter.notifyDataSetChanged();
					ok = true;
				}

			} catch (Exception e) {
				ToastShow.printStackTrace(MyAttentionActivity.this, e);
			}
			// On failure a first-page request just ends the refresh; a later page undoes its
			// advance so the next onLoad asks for it again: a failed page 3 sets mCurpage back to
			// 2, but only while mCurpage still equals 3.
			if (!ok) {
				if (mPage == 1) {
					isRefreshing = false;
				} else if (mCurpage == mPage) {
					mCurpage = mPage - 1;
				}
			}

		}
	}

	/**
	 * 异步 关注
	 * 
	 */
	private class requestFollowTask extends
			AsyncTask<Integer, Integer, String> {
		private int starid = 0;
		private int op = 0;

		public requestFollowTask(int starid, int op) {
			this.starid = starid;
			this.op = op;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {

			Logggz.d("lisi", "请求关注:" + starid);
			// The login id is read again at request time instead of using mUserId.
			return RequestHelper.reqFollow(MyAttentionActivity.this,
					starid + "", GlobalCurrentData.getLogin().id + "", op);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				// A failed follow raises a toast and puts the row back as it was before the tap.
				if (!jsonResult.isSuccess(MyAttentionActivity.this)) {
					revertFollow();
					Toast.makeText(MyAttentionActivity.this, "关注失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A response that cannot be parsed counts as a failure and reverts the row too,
				// without a toast.
				revertFollow();
				Logggz.printStackTrace(e);

			}
		}

		/**
		 * Restores every row with this artist id to its state before the tap: a failed unfollow
		 * (op 0) sets isFollow back to 1 and isChecked to true, a failed follow sets 0 and false,
		 * then the list is redrawn.
		 */
		private void revertFollow() {
			for (int i = 0; i < mItemList.size(); i++) {
				if (mItemList.get(i).starid == starid) {
					mItemList.get(i).isFollow = op == 0 ? 1 : 0;
					isChecked.put(i, op == 0);
				}
			}
			mMyAttentionAdapter.notifyDataSetChanged();
		}
	}

}
