package com.obsazo.ui.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.UstarDetailsActivity;
import com.obsazo.ui.model.UstarItem;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;

/**
 * Binds star rows through BaseListAdapter: an avatar, nick, goods and follower counts with
 * prefixes, and a follow checkbox. Both constructors call init, which builds male and female
 * avatar options once so binding reuses them. A checkbox tap by a logged-in user writes the new
 * state and count to the item at once, then FollowStarAsyncTask sends it and reverses the change
 * if the request fails or throws. Any other tap stores the item in GlobalCurrentData and opens
 * UstarDetailsActivity.
 */
public class UstarAdapter extends BaseListAdapter<UstarAdapter.Holder, UstarItem> {

	public class Holder {
		View allView;
		RecyclingImageView head;
		TextView nick;
		TextView commodity;
		TextView followers;
		CheckBox relationship;
	}

	private DisplayImageOptions mDisplayImageOptionsM;
	private DisplayImageOptions mDisplayImageOptionsF;

	public UstarAdapter(Activity activity, int resourceId) {
		super(activity, resourceId);
		init();
	}

	public UstarAdapter(Fragment fragment, int resourceId) {
		super(fragment, resourceId);
		init();
	}

	private void init() {
		mDisplayImageOptionsM = ImageLoaderOptionsHelper.getOptionsHead048dp(true);
		mDisplayImageOptionsF = ImageLoaderOptionsHelper.getOptionsHead048dp(false);
	}

	@Override
	protected Holder getHolder(View v) {
		final Holder hold = new Holder();
		hold.allView = v;
		hold.head = (RecyclingImageView) v.findViewById(R.id.star_item_head);
		hold.nick = (TextView) v.findViewById(R.id.star_item_nick);
		hold.commodity = (TextView) v.findViewById(R.id.star_item_commodity);
		hold.followers = (TextView) v.findViewById(R.id.star_item_followers);
		hold.relationship = (CheckBox) v.findViewById(R.id.star_item_followstate);
		return hold;
	}

	@Override
	protected void setHolderView(int position, Holder holder, UstarItem item) {
		// Chooses the prebuilt options by gender instead of building new options for every row.
		holder.head.loadUrl(item.getHead048dp(), item.isMale() ? mDisplayImageOptionsM : mDisplayImageOptionsF);
		holder.nick.setText(item.nick);
		TextViewUtil.setTextForPrefix(holder.commodity, R.string.prefix_commodity_count, item.goodsCount);
		TextViewUtil.setTextForPrefix(holder.followers, R.string.prefix_followers_count, item.followersCount);
		holder.relationship.setChecked(item.isFollowed());
		// The checkbox listener has no tag, unlike the other listeners; onItemButtonClick tells
		// views apart by id.
		holder.relationship.setOnClickListener(new OnItemButtonClickListener(position));
		holder.commodity.setOnClickListener(new OnItemButtonClickListener("commodity", position));
		holder.followers.setOnClickListener(new OnItemButtonClickListener("followers", position));
		holder.nick.setOnClickListener(new OnItemButtonClickListener("nick", position));
		holder.allView.setOnClickListener(new OnItemButtonClickListener("item", position));
	}

	@Override
	protected void onItemButtonClick(int position, View v) {
		// getItemX is read before the switch, so both cases act on the same item.
		UstarItem item = getItemX(position);
		switch (v.getId()) {
		case R.id.star_item_followstate:
			AnalysisHelper.onEventItemButtonClick(this, "relationship", position, new String[][] {{ "isFollowed", item.isFollowed() + "" }});
			CheckBox chbIsFollow = (CheckBox) v;
			// By now the click has already toggled the checkbox, so refreshViewShow reads the new
			// state from it.
			if (UserCommon.isLoggedForword(getActivity(), getFragment())) {
				refreshViewShow(item, chbIsFollow);
				new FollowStarAsyncTask(item, chbIsFollow).execute();
			} else {
				// When not logged in, the checkbox is flipped back to the state it had before the
				// click.
				chbIsFollow.setChecked(!chbIsFollow.isChecked() ? true : false);
			}
			break;
		default:
			// Stores the item globally before the details activity starts, so it can be read
			// there.
			GlobalCurrentData.setUstar(item);
			IntentCommon.startReOrderToFront(getContext(), UstarDetailsActivity.class);
			break;
		}
	}
	
	/**
	 * Copies the checkbox state onto the item and redraws, so the count changes before the server
	 * replies.
	 */
	private void refreshViewShow(UstarItem item, CheckBox v) {
		item.isFollowed(v.isChecked());
		item.followersCount += (v.isChecked() ? 1 : -1); // 假刷新 followersCount
		notifyDataSetChanged();
	}
	
	/**
	 * 
	 * @descr: 按关注的状态，更改达人的关注状态
	 * @package com.obsazo.ui.adapter    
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
			// Sends the state that refreshViewShow just wrote, so the request asks for the state
			// the user chose.
			return RequestHelper.getFollowStar(getContext(), mStarItem.id, mStarItem.isFollowed());
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(getActivity())) {
					return;
				}
			} catch (Exception e) {
				ToastShow.printStackTrace(getContext(), e);
			}
			// request failed: restore the previous follow state
			boolean followed = !mStarItem.isFollowed();
			mStarItem.isFollowed(followed);
			// Reverses the count on the item itself, e.g. 11 back to 10. A
			// failed result and a parse exception both end here.
			mStarItem.followersCount += (followed ? 1 : -1);
			notifyDataSetChanged();
		}
	}

}
