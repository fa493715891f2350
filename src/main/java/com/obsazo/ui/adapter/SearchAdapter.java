/*
 * Shows star search results in a ListView, one row per SearchItem with a circle-cropped avatar
 * loaded by Glide, nick, remark, follower count, a type badge and a follow button. Tapping a row
 * opens StarPageActivity with the star's id and name. Tapping the follow button first checks
 * login, then flips isFollow and followersCount on the item and on the visible row, and starts a
 * RequestFollowTask that sends the new state. If the request fails, the task reverses the same
 * change on every item with that star id and redraws the list. The status map keeps the isFollow
 * value that getView last saw for each position.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.image.GlideCircleTransform;
import com.obsazo.live.ui.activity.StarPageActivity;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.fragment.SearchStarFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.melviria.common.util.Logggz;

public class SearchAdapter extends BaseAdapter {

	private Context mContext;
	private List<SearchItem> mItemList;
	/**
	 * Holds the holder of the row most recently bound in getView, and AttentionClick compares the
	 * tapped view's id with its button's id.
	 */
	private ViewHolder holder;
	/**
	 * Used by AttentionClick to find the on-screen row view for an adapter position.
	 */
	private ListView mStarList;
	private RequestManager glideRequest;
	private GlideCircleTransform circleTransform;
	/**
	 * Keyed by adapter position, not star id; getView refreshes an entry each time that row is
	 * bound.
	 */
	private Map<Integer, Integer> status;

	/**
	 * Caches the row's child views and is stored as the row view's tag, so a recycled row skips
	 * the findViewById lookups.
	 */
	class ViewHolder {
		TextView mFollowersCount, mNick, mRemark;
		RecyclingImageView mHeadView;
		ImageView mAttentionBtn;
		public ImageView mStarType;
	}

	public class SearchItem {
		public String headImage;
		public String nick;
		public int starid;
		public String remark;
		public int followersCount;
		/**
		 * Read as 0 for not followed and 1 for followed; the follow button and the count updates
		 * depend on these two values.
		 */
		public int isFollow;
		public int star_type;
	}

	/**
	 * Only swaps the list reference, so the ListView redraws only after notifyDataSetChanged is
	 * called.
	 */
	public void setItemList(List<SearchItem> itemList) {
		this.mItemList = itemList;
	}

	public SearchAdapter(Context context, List<SearchItem> itemList,
			ListView mStarList) {
		super();
		this.mContext = context;
		this.mItemList = itemList;
		this.mStarList = mStarList;
		// One RequestManager and one circle transform are made here and reused for every row.
		glideRequest = Glide.with(context);
		circleTransform = new GlideCircleTransform(context);
		status = new HashMap<Integer, Integer>();
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the ListView draws no rows before data arrives.
		if (mItemList != null) {
			return mItemList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {

		if (mItemList != null) {
			return mItemList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the star.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates and fills a new holder only when no recycled row is offered; otherwise the
		// holder comes back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_search_list,
					null);
			convertView.setTag(holder);

			holder.mHeadView = (RecyclingImageView) convertView
					.findViewById(R.id.iv_headView);
			holder.mNick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.mRemark = (TextView) convertView
					.findViewById(R.id.tv_remark);
			holder.mFollowersCount = (TextView) convertView
					.findViewById(R.id.tv_mFollowersCount);

			holder.mAttentionBtn = (ImageView) convertView
					.findViewById(R.id.iv_attentionBtn);
			holder.mStarType = (ImageView) convertView
					.findViewById(R.id.iv_star_type);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set again on every bind because a recycled row would keep a listener holding an earlier
		// position.
		convertView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalysisHelper.onEvent(mContext, SearchStarFragment.class,
						"search_starpage");
				Intent intent = new Intent(mContext, StarPageActivity.class);
				// The id is sent as a string extra, e.g. starid 42 becomes "42".
				intent.putExtra("starid", mItemList.get(position).starid + "");
				intent.putExtra("starname", mItemList.get(position).nick);
				Logggz.d("dev_one", "传给star的id" + mItemList.get(position).starid);
				mContext.startActivity(intent);
			}
		});

		final SearchItem mSearchItem = mItemList.get(position);

		// Saves the follow state at bind time so a later tap on this row finds an entry for its
		// position.
		status.put(position, mItemList.get(position).isFollow);

		// Loading into the recycled image view replaces any Glide request still pending for that
		// view.
		glideRequest.load(mSearchItem.headImage)
				.transform(circleTransform).into(holder.mHeadView);

		// 0-普通，1-壹人，2-达人
		if (mSearchItem.star_type == 0) {
			holder.mStarType.setVisibility(View.GONE);
		} else if (mSearchItem.star_type == 1) {
			holder.mStarType.setVisibility(View.VISIBLE);
			holder.mStarType.setBackgroundResource(R.drawable.ico_verify_yiren_48);
		} else if (mSearchItem.star_type == 2) {
			holder.mStarType.setVisibility(View.VISIBLE);
			holder.mStarType.setBackgroundResource(R.drawable.ico_verify_daren_48);
		}

		holder.mNick.setText(mSearchItem.nick);
		holder.mRemark.setText(mSearchItem.remark);

		// Turned into a string first, because setText(int) would look the number up as a string
		// resource id.
		String followersCount = "" + mSearchItem.followersCount;
		holder.mFollowersCount.setText(followersCount);
		// 关注状态
		if (mItemList.get(position).isFollow == 0) {// 状态为0
			holder.mAttentionBtn.setBackgroundResource(R.drawable.btn_follow_small_normal);
		} else {
			holder.mAttentionBtn.setBackgroundResource(R.drawable.btn_follow_small_click);
		}

		// A new listener per bind ties the button to the position this row now shows.
		holder.mAttentionBtn.setOnClickListener(new AttentionClick(position));

		return convertView;
	}

	class AttentionClick implements android.view.View.OnClickListener {

		private int position;

		public AttentionClick(int pos) {
			position = pos;
		}

		public void onClick(View v) {

			// The context is cast to Activity, so this adapter must be built with an Activity
			// context; when the check returns false, nothing on the row changes.
			if (UserCommon.isLoggedForword((Activity) mContext, 0)) {
				if (v.getId() == holder.mAttentionBtn.getId()) {

					// The child index is position minus the first visible position, e.g. position
					// 7 with row 5 at the top is child 2; a negative result means the row is
					// scrolled off above and the tap is ignored.
					int visiblePosition = mStarList
							.getFirstVisiblePosition();
					if (position - visiblePosition >= 0) {

						View view = mStarList.getChildAt(position
								- visiblePosition);

						// This local holder belongs to the tapped row and hides the adapter's
						// field for the rest of the method.
						ViewHolder holder = (ViewHolder) view.getTag();

						holder.mFollowersCount = (TextView) view
								.findViewById(R.id.tv_mFollowersCount);
						holder.mAttentionBtn = (ImageView) view
								.findViewById(R.id.iv_attentionBtn);

						// Under either saved status the current isFollow decides the result: 0
						// becomes 1 and the count rises, e.g. 10 to 11, while 1 becomes 0 and the
						// count falls from 10 to 9.
						if (status.get(position) == 0) {// 操作前状态为0
							if (mItemList.get(position).isFollow == 0) {// 当前未关注
								holder.mFollowersCount
										.setText(""
												+ (mItemList
														.get(position).followersCount + 1));// 关注加1， 当前状态为关注
								mItemList.get(position).isFollow = 1;
								mItemList.get(position).followersCount += 1;
								holder.mAttentionBtn.setBackgroundResource(R.drawable.btn_follow_small_click);
							} else if (mItemList.get(position).isFollow == 1) {// 当前已关注
								holder.mFollowersCount.setText(""
										+ (mItemList.get(position).followersCount - 1));// 取关，
																					// 当前状态为取关
								mItemList.get(position).isFollow = 0;
								mItemList.get(position).followersCount -= 1;
								holder.mAttentionBtn.setBackgroundResource(R.drawable.btn_follow_small_normal);
							}
						} else if (status.get(position) == 1) {// 操作前状态为1
							if (mItemList.get(position).isFollow == 0) {// 当前未关注
								holder.mFollowersCount.setText(""
										+ (mItemList
												.get(position).followersCount + 1));// 关注，
																				// 当前状态为关注
								mItemList.get(position).isFollow = 1;
								mItemList.get(position).followersCount += 1;
								holder.mAttentionBtn.setBackgroundResource(R.drawable.btn_follow_small_click);
							} else if (mItemList.get(position).isFollow == 1) {// 当前已关注
								holder.mFollowersCount.setText(""
										+ (mItemList
												.get(position).followersCount - 1));// 取关减1，
																					// 当前状态为取关
								mItemList.get(position).followersCount -= 1;
								mItemList.get(position).isFollow = 0;
								holder.mAttentionBtn.setBackgroundResource(R.drawable.btn_follow_small_normal);
							}
						}
						// Runs after the toggle, so op carries the new state: 1 asks to follow and
						// 0 asks to unfollow.
						new RequestFollowTask(
								mItemList.get(position).starid,
								mItemList.get(position).isFollow)
								.execute();
					}

				}
			}
		}

	}

	/**
	 * Carries the star id and the requested state so the result callback can undo exactly that
	 * change.
	 */
	class RequestFollowTask extends AsyncTask<Integer, Integer, String> {
		private int starid = 0;
		private int op = 0;

		public RequestFollowTask(int starid, int op) {
			super();
			this.starid = starid;
			this.op = op;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Integer... params) {

			// Runs off the UI thread and passes the logged-in user's id from GlobalCurrentData
			// along with the star id and op.
			Logggz.d("dev_two", "请求关注:" + starid);
			return RequestHelper.reqFollow(mContext, String.valueOf(starid),
					String.valueOf(GlobalCurrentData.getLogin().id), op);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				// A failed result shows a toast; either failure puts the row back as it was before
				// the tap.
				if (!jsonResult.isSuccess((Activity) mContext)) {
					Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
					revertFollow();
				}
			} catch (Exception e) {
				Logggz.printStackTrace(e);
				revertFollow();
			}
		}

		/**
		 * Reverses the optimistic change on every item with this star id. With op 1 the state goes
		 * back to 0 and the count drops, e.g. 11 to 10. With op 0 it goes back to 1 and the count
		 * rises. notifyDataSetChanged then redraws the rows.
		 */
		private void revertFollow() {
			for (SearchItem item : mItemList) {
				if (item.starid == starid) {
					item.isFollow = 1 - op;
					item.followersCount += (op == 1) ? -1 : 1;
				}
			}
			notifyDataSetChanged();
		}
	}
}
