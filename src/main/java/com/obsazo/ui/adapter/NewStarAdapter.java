/*
 * Shows a list of stars (avatar, nick, remark, live label and verification badge) and lets the
 * logged-in user follow or unfollow each one from its row. getView binds a recycled row through a
 * ViewHolder kept in the view's tag. A tap on the row opens StarPageActivity with the star's id
 * and nick. A tap on the follow icon goes to AttentionClick, which flips isFollow at once in the
 * list and the status map, updates the visible row and starts RequestFollowTask to send the
 * change. The list is the caller's own instance, so every change to isFollow is also visible to
 * the caller.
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
import com.obsazo.live.ui.activity.NewStarActivity;
import com.obsazo.live.ui.activity.StarPageActivity;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.melviria.common.util.Logggz;

public class NewStarAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewSatr> mItemList;
	/**
	 * Holder of the row most recently bound by getView, not of any particular row; AttentionClick
	 * uses it only to compare button ids.
	 */
	private ViewHolder holder ;
	private ListView mStarList;
	private RequestManager glideRequest;
	private GlideCircleTransform circleTransform;
	/**
	 * Follow state keyed by adapter position; an entry exists only for positions getView has
	 * already bound, and AttentionClick flips it together with isFollow.
	 */
	private Map<Integer , Boolean> status;
	public NewStarAdapter(Context context, List<NewSatr> list ,ListView starList) {
		this.mContext = context;
		mItemList = list;
		mStarList = starList;
		// Glide requests made through this manager follow the lifecycle of the given context.
		glideRequest = Glide.with(mContext);
		circleTransform = new  GlideCircleTransform(context);
		status = new HashMap<Integer , Boolean>();
	}

	public class NewSatr {
		String headImage;
		String nick;
		String remark;
		int starid;
		int star_type;
		int status;
		boolean isFollow;
		int sysCreate;
	}

	class ViewHolder {
		RecyclingImageView mHeadView;
		TextView mNick;
		TextView mRemark;
		ImageView mAttentionBtn;
		TextView mStatus;
		ImageView mStarType;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return mItemList != null ? mItemList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return (mItemList != null) ? mItemList.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated only when nothing is recycled; the holder goes into the tag so
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_newstar_list,
					null);
			convertView.setTag(holder);
			holder.mHeadView = (RecyclingImageView) convertView.findViewById(R.id.iv_headView);
			holder.mNick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.mRemark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.mAttentionBtn = (ImageView) convertView.findViewById(R.id.iv_attentionBtn);
			holder.mStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.mStarType= (ImageView) convertView.findViewById(R.id.iv_star_type);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is rebuilt on every bind so that a recycled row opens the star it now
		// shows, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalysisHelper.onEvent(mContext, NewStarActivity.class, "find_newstar_starpage");//发现-新星榜-星动态
				Intent intent = new Intent(mContext, StarPageActivity.class);
				intent.putExtra("starid", mItemList.get(position).starid+"");
				intent.putExtra("starname", mItemList.get(position).nick);
				Logggz.d("wangfang", "传给star的id" + mItemList.get(position).starid);
				mContext.startActivity(intent);
			}
		});
		

		NewSatr mNewSatr = mItemList.get(position);
		// The bound state is copied into status here, so AttentionClick finds an entry for any row
		// the user can tap.
		status.put(position, mItemList.get(position).isFollow);
		glideRequest.load( mNewSatr.headImage).transform(circleTransform).into(holder.mHeadView);
		// Types 0, 1 and 2 set the badge; any other value leaves the visibility and background
		// from the row's previous bind.
		if(mItemList.get(position).star_type == 0){
			holder.mStarType.setVisibility(View.GONE);
		}else if( mItemList.get(position).star_type == 1 ){
			holder.mStarType.setVisibility(View.VISIBLE);
			holder.mStarType.setBackgroundResource(R.drawable.ico_verify_yiren_48);
		}else if( mItemList.get(position).star_type == 2 ){
			holder.mStarType.setVisibility(View.VISIBLE);
			holder.mStarType.setBackgroundResource(R.drawable.ico_verify_daren_48);
		}
		holder.mNick.setText(mNewSatr.nick);
		// An empty remark hides its line so the row closes up; other text is shown as is.
		if(mNewSatr.remark.equals("")){
			holder.mRemark.setVisibility(View.GONE);
		}else{
			holder.mRemark.setVisibility(View.VISIBLE);
			holder.mRemark.setText(mNewSatr.remark);
		}
		 // Only status 0 shows the live label; every other value hides it.
		 if(mNewSatr.status == 0){
			holder.mStatus.setVisibility(View.VISIBLE);
			holder.mStatus.setText("●正在直播");
		}else if(mNewSatr.status == 1){
			holder.mStatus.setVisibility(View.GONE);
		}else{
			holder.mStatus.setVisibility(View.GONE);
		}
		if(mItemList.get(position).isFollow){
			holder.mAttentionBtn.setSelected(true);
		}else{
			holder.mAttentionBtn.setSelected(false);
		}
		// Each bind attaches a new listener carrying this row's adapter position.
		holder.mAttentionBtn.setOnClickListener(new AttentionClick(position));
		return convertView;
	}
	class AttentionClick implements View.OnClickListener{
		private int position ;
		
		public AttentionClick(int pos) {
			position = pos ;
		}

		@Override
		public void onClick(View v) {
			// The cast requires mContext to be an Activity; nothing changes unless isLoggedForword
			// returns true.
			if (UserCommon.isLoggedForword((Activity) (mContext), 0) && v.getId() == holder.mAttentionBtn.getId()) {
				// ListView children are counted from the first visible row. For example, position
				// 7 with first visible 5 gives child index 2.
				int visiblePosition = mStarList.getFirstVisiblePosition();
				if (position - visiblePosition >= 0) {
					View view = mStarList.getChildAt(position- visiblePosition);
					ViewHolder holder =  (ViewHolder) view.getTag();
					holder.mAttentionBtn = (ImageView) view.findViewById(R.id.iv_attentionBtn) ;
					// Both branches end the same way: isFollow is inverted, and status and the
					// icon's selected state are set to the new value.
					if(status.get(position)){
						if(mItemList.get(position).isFollow){
							status.put(position, false);
							mItemList.get(position).isFollow=false;
							holder.mAttentionBtn.setSelected(false);
						}else{
							status.put(position, true);
							mItemList.get(position).isFollow=true;
							holder.mAttentionBtn.setSelected(true);
						}
					}else{
						if(!mItemList.get(position).isFollow){
							status.put(position, true);
							mItemList.get(position).isFollow=true;
							holder.mAttentionBtn.setSelected(true);
						}else{
							status.put(position, false);
							mItemList.get(position).isFollow=false;
							holder.mAttentionBtn.setSelected(false);
						}
					}
					// The task receives the new state, so true asks the server to follow and false
					// to unfollow.
					new RequestFollowTask(mItemList.get(position).starid , mItemList.get(position).isFollow).execute();
				}
				
			}
		}
	}
	/** 请求关注的异步任务 */
	class RequestFollowTask extends AsyncTask<Integer, Integer, String> {

		private int starid = 0;
		/**
		 * True sends 1 (follow) and false sends 0 (unfollow); revertFollow also uses it to restore
		 * the old state.
		 */
		private boolean op = false;

		public RequestFollowTask(int starid , boolean op) {
			this.starid = starid;
			this.op = op ;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			Logggz.d("chenyu", "请求关注:" + starid);
			String result = "";
			if(op){
				Logggz.e("wangfang", "关注：1");
				// The request carries the star id and the logged-in user's id, both as strings.
				result = RequestHelper.reqFollow(mContext,  starid + "",  GlobalCurrentData.getLogin().id + "", 1);
			}else{
				Logggz.e("wangfang", "关注：0");
				result = RequestHelper.reqFollow(mContext,  starid + "",  GlobalCurrentData.getLogin().id + "", 0);
			}
				
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// If the server rejects the request, a toast is shown. Either failure puts the icon
			// back as it was before the tap.
			try {
				JsonResult jsonResult = new JsonResult(result);
				// On success there is nothing to do, because the list and icon were already
				// updated when the icon was tapped.
				if (jsonResult.isSuccess((Activity) (mContext))) {

				} else {
					revertFollow();
					Toast.makeText(mContext, "关注失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				revertFollow();
				Logggz.printStackTrace(ex);
			}
		}

		/**
		 * Every entry with this star id is reset to the opposite of op. notifyDataSetChanged then
		 * rebinds the rows, and getView copies the restored value back into status.
		 */
		private void revertFollow() {
			for (NewSatr item : mItemList) {
				if (item.starid == starid) {
					item.isFollow = !op;
				}
			}
			notifyDataSetChanged();
		}
	}
}
