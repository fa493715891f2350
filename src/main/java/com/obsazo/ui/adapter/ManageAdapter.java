/*
 * Lists the users of a live session, each with a round avatar, a nick and a button that asks
 * MelviriaSocketService to block or unblock that user. State is kept in two maps keyed by list
 * position. status holds each row's current block flag and is seeded from the item the first time
 * the row is bound. userIdList maps positions to user ids so that a socket reply can be matched
 * back to its rows. A button tap only sends a request. The stored flag and the button background
 * change when setBlockUser is called with the reply, and it redraws matching visible rows through
 * changeStatus. No rows appear until setListData supplies a list, because getCount is 0 while the
 * list is null.
 */
package com.obsazo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.MelviriaSocketService;
import com.obsazo.android.R;
import com.obsazo.image.GlideCircleTransform;
import com.obsazo.image.ImageConstant;
import com.obsazo.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cylalin.XyhPbComm;
import cylalin.XyhPbCs;

public class ManageAdapter extends BaseAdapter {
	
	private Context mContext;
    /**
     * Shared by every getView call and overwritten for each row bound.
     */
    private ViewHolder holder;
    private GlideCircleTransform circleTransform;
    private RequestManager glideRequest;
    private List<XyhPbComm.pb_user_info_struct> mItemList;
    /**
     * Keyed by position rather than user id, so the flags belong to list slots.
     */
    private Map<Integer, Boolean> status;
    private Map<Integer,Integer> userIdList;
    private ListView mList;
    private int liveId;
    private int feedId;

	public ManageAdapter(Context context,ListView list,int liveid,int feedid){
		this.mContext = context;
		this.mList = list;
		this.liveId = liveid;
		this.feedId = feedid;
		this.circleTransform = new GlideCircleTransform(mContext);
		this.glideRequest = Glide.with(mContext);
		this.status = new HashMap<Integer, Boolean>();
		this.userIdList = new HashMap<Integer, Integer>();
	}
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is passed in. Otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_live_manage, null);
			convertView.setTag(holder);
			
			holder.mHeadView = (RecyclingImageView) convertView.findViewById(R.id.iv_headView);
			holder.mFansName = (TextView) convertView.findViewById(R.id.tv_fansName);
			holder.mStop = (Button) convertView.findViewById(R.id.btn_stop);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 粉丝头像
		glideRequest
				.load(ImageConstant.PB_IAMGE_URL
						+ mItemList.get(position).getHeadImageUrlNPR())
				.transform(circleTransform).into(holder.mHeadView);
		// 粉丝昵称
        holder.mFansName.setText(mItemList.get(position).getNick());
        // The first bind of a position takes the state from the item's isBlocked value.
        if (!status.containsKey(position)) {
            status.put(position, mItemList.get(position).getIsBlocked());
        }
        // Refreshed on every bind, so setBlockUser can match only positions that have been bound
        // at least once.
        userIdList.put(position, mItemList.get(position).getUserId());
        // 封停状态
        if (status.get(position) == true) {
			holder.mStop.setBackgroundResource(R.drawable.btn_stopone_check);
		}else{
			holder.mStop.setBackgroundResource(R.drawable.btn_stopone_normal);
		}
        // 设置监听事件
		holder.mStop.setOnClickListener(new StopClick(position));
		return convertView;
	}
	
	/**
	 * 禁言或取消禁言
	 * @param block_user_id 用户id
	 * @param is_blocked 是否禁言
	 * @param blocked_time 禁言时间
	 */
	public void blocked(int block_user_id,boolean is_blocked,int blocked_time,int live_id,int feed_id){
		// Forwards the arguments unchanged to the socket service.
		MelviriaSocketService.reqBlockedUserFromClient(block_user_id, is_blocked, blocked_time,live_id,feed_id);
	}
	
	public void setListData(List<XyhPbComm.pb_user_info_struct> list){
		mItemList = list;
		// Clearing status makes each row read isBlocked from the new items the next time it is
		// bound.
		status.clear();
	}
	
	/**
	 * sokect返回禁言信息
	 * @param rspBlockedUser
	 */
    public void setBlockUser(XyhPbCs.RspBlockedUserFromClient rspBlockedUser){
    	// Every bound position whose user id matches gets the reply's flag, so duplicate users in
    	// the list are all updated.
    	int userId = rspBlockedUser.getBlockUserId();
    	//在item里找到这个user对应的position，改变其按钮的状态
    	for(Map.Entry<Integer, Integer> entry:userIdList.entrySet()){
    		if(entry.getValue() == userId){    			
    			status.put(entry.getKey(), rspBlockedUser.getIsBlocked());
    			changeStatus(entry.getKey());
    		}
    	}
	}
    
    /**
     * 改变其按钮状态
     * @param position
     */
    public void changeStatus(int position){
		// Only a visible row is redrawn. Other rows pick up the new
		// state when they are bound again.
		int visiblePosition = mList.getFirstVisiblePosition();
		// Example: with the first visible position at 5 and 8 children on screen, position 7 maps
		// to child 2, while position 13 gives 8, which is not below 8, so it is skipped.
		if(position-visiblePosition>=0 && position-visiblePosition<mList.getChildCount()){
			View view = mList.getChildAt(position-visiblePosition);
			ViewHolder holder = (ViewHolder) view.getTag();
			// The button is looked up again from the child view before its background is set.
			holder.mStop = (Button) view.findViewById(R.id.btn_stop);
			// When Utils.isFastClick() returns true, the redraw is skipped and the button keeps
			// its old look until the row is bound again.
			if(!Utils.isFastClick()){
				if(status.get(position)){
					holder.mStop.setBackgroundResource(R.drawable.btn_stopone_check);
				}else{
					holder.mStop.setBackgroundResource(R.drawable.btn_stopone_normal);
				}
			}
		}
    }
    
    /**
     * 按钮点击监听事件
     *
     */
	class StopClick implements View.OnClickListener{
		private int position;

		public StopClick(int pos){
			position = pos;
		}
		@Override
		public void onClick(View v) {
			// Asks for the opposite of the stored flag with a blocked time of 0. The status map is
			// left unchanged until setBlockUser delivers the reply.
			blocked(mItemList.get(position).getUserId(), !status.get(position), 0,liveId,feedId);
		}
		
	}
	class ViewHolder{
    	RecyclingImageView mHeadView;//用户头像
		TextView mFansName;//粉丝昵称
		Button mStop;//禁言按钮
    }
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
}
