/*
 * Feeds a ListView with ranked star rows: each NewSatr becomes one row with a circular head image,
 * nick, optional remark, live label, badge, flower and comment counts and a 1-based rank. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the view's tag, and
 * rebinds them on every call. Tapping a row's pl_parent runs an OnClick bound to that row's
 * position, which records an event and opens StarPageActivity for rows whose star_type is above
 * zero. The ListView passed in is used only by that click handler, to find the tapped row's child
 * view.
 */
package com.obsazo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.android.R;
import com.obsazo.image.GlideCircleTransform;
import com.obsazo.live.ui.activity.MultipleRankActivity;
import com.obsazo.live.ui.activity.StarPageActivity;
import com.obsazo.util.Utils;
import com.obsazo.widget.PercentageLayout;

import java.util.List;

import mobi.melviria.common.util.Logggz;

public class MultipleRankAdapter extends BaseAdapter {

	private Context mContext;
	private List<NewSatr> mItemList;
	private	ListView mStarList;
	/**
	 * Holder of the row most recently bound by getView; it is shared by every OnClick, which reads
	 * its pl_parent id.
	 */
	private ViewHolder holder;

	/**
	 * The Glide request manager and circle transform are built once here and reused for every
	 * row's head image.
	 */
	public MultipleRankAdapter(Context context, List<NewSatr> itemList,ListView starList) {
		super();
		this.mContext = context;
		mItemList = itemList;
		this.mStarList=starList;
		glideRequest= Glide.with(mContext);
		circleTransform=new GlideCircleTransform(context);
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the ListView redraws only once
	 * that is called.
	 */
	public void setItemList(List<NewSatr> itemList) {
		mItemList = itemList;
	}

	@Override
	public int getCount() {

		// A null list reads as empty, so the ListView shows no rows.
		return (null != mItemList) ? mItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return (null != mItemList) ? mItemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids move with the items when the list changes.
		return position;
	}
	
	private RequestManager glideRequest;
	private GlideCircleTransform circleTransform;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is null only when the ListView has no row to recycle; the holder is then
		// filled once and set as the tag, so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_multiple_list,
					null);
			convertView.setTag(holder);
			holder.pl_parent=(PercentageLayout) convertView.findViewById(R.id.pl_parent);
			holder.mHeadView = (RecyclingImageView) convertView.findViewById(R.id.iv_headView);
			holder.mNick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.mRemark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.mStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.mStarType = (ImageView) convertView.findViewById(R.id.iv_star_type);
			holder.mFlowersNum = (TextView) convertView.findViewById(R.id.tv_flowersNum);
			holder.mComments = (TextView) convertView.findViewById(R.id.tv_comments);
			holder.mNum = (TextView) convertView.findViewById(R.id.tv_rankNum);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NewSatr mNewSatr=mItemList.get(position);
		glideRequest.load(mNewSatr.headImage)
				.transform(circleTransform)
				.into(holder.mHeadView);

		// star_type 0 hides the badge and 1 or 2 picks one of two drawables; any other value
		// leaves the badge as this view last had it.
		if(mItemList.get(position).star_type==0){
			holder.mStarType.setVisibility(View.GONE);
		}else if(mItemList.get(position).star_type==1){
			holder.mStarType.setVisibility(View.VISIBLE);
			holder.mStarType.setBackgroundResource(R.drawable.ico_verify_yiren_48);
		}else if(mItemList.get(position).star_type==2){
			holder.mStarType.setVisibility(View.VISIBLE);
			holder.mStarType.setBackgroundResource(R.drawable.ico_verify_daren_48);
		}
		// A new listener on each bind, so the click carries this call's position and not one from
		// an earlier use of a recycled row.
		holder.pl_parent.setOnClickListener(new OnClick(position));

		holder.mNick.setText(mNewSatr.nick);
		// An empty remark hides the line, so a recycled row does not keep another star's remark.
		if (mNewSatr.remark.equals("")) {
			holder.mRemark.setVisibility(View.GONE);
		} else {
			holder.mRemark.setVisibility(View.VISIBLE);
			holder.mRemark.setText(mNewSatr.remark);
		}
		// Only status 0 shows the live label; 1 and every other value hide it.
		if (mNewSatr.status == 0) {
			holder.mStatus.setVisibility(View.VISIBLE);
			holder.mStatus.setText("●正在直播");
		} else if(mNewSatr.status == 1){
			holder.mStatus.setVisibility(View.GONE);
		}else{
			holder.mStatus.setVisibility(View.GONE);
		}
		// rl_flowers and rl_comments are looked up on every bind because the holder does not cache
		// them. flowers must be a decimal integer string, since Integer.parseInt throws on
		// anything else.
		if(mNewSatr.flowers==null){
			convertView.findViewById(R.id.rl_flowers).setVisibility(View.GONE);
	
		}else{
			convertView.findViewById(R.id.rl_flowers).setVisibility(View.VISIBLE);
			holder.mFlowersNum.setText(Utils.getCount(Integer.parseInt(mNewSatr.flowers)));
		}
		if(mNewSatr.comments==null){
			convertView.findViewById(R.id.rl_comments).setVisibility(View.GONE);
	
		}else{
			convertView.findViewById(R.id.rl_comments).setVisibility(View.VISIBLE);
			holder.mComments.setText(mNewSatr.comments);
		}
		// The rank is position plus one, so the item at position 0 shows 1.
		holder.mNum.setText((position+1)+"");
		return convertView;
	}

	/**
	 * One ranked star's data, read field by field in getView and OnClick.
	 */
	public class NewSatr {
		int star_type;
		int starid;
		String nick;
		String remark;
		String headImage;
		String flowers;
		String comments;
		int status;
	}
	class ViewHolder {
		PercentageLayout pl_parent;
		RecyclingImageView mHeadView;
		TextView mNick;
		TextView mRemark;
		TextView mStatus;
		ImageView mStarType;
		TextView mFlowersNum;
		TextView mComments;
		TextView mNum;
	}

	class OnClick implements View.OnClickListener{
		private int position;
		public OnClick(int pos){
			position=pos;
		}
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Every row inflates the same layout, so pl_parent has the same id in every holder and
			// this check passes for a tap on any row.
			if (id == MultipleRankAdapter.this.holder.pl_parent.getId()) {
				int firstVisiblePosition = mStarList.getFirstVisiblePosition();
				// A negative offset means the position lies above the first visible row, and the
				// tap does nothing.
				if(position - firstVisiblePosition >= 0){
					View childAt = mStarList.getChildAt(position - firstVisiblePosition);
					ViewHolder holder=(ViewHolder) childAt.getTag();
					AnalysisHelper.onEvent(mContext, MultipleRankActivity.class, "find_rank_starpage");
					// Only star_type above zero opens the star page; starid is sent as a string
					// extra together with the nick.
					if(mItemList.get(position).star_type>0){
						Intent intent=new Intent(mContext,StarPageActivity.class);	
						intent.putExtra("starid", mItemList.get(position).starid+"");
						intent.putExtra("starname",mItemList.get(position).nick );
						Logggz.d("rank_dev","传给star的id"+mItemList.get(position).starid);
						mContext.startActivity(intent);
					}
				
				}
			}
			
		}
		
	}
	
}
