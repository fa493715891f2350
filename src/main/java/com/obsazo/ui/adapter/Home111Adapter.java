/*
 * Binds Home111Item rows and routes taps on a row's icon. Each icon is sized to the screen width
 * minus both side margins and kept square. The title size depends on its length. The flower,
 * online and comment counters appear only when positive, and the item's status picks the status
 * background. A finished touch on the icon calls onItemButtonClick. For playing or preparing live
 * and replay items that pass the login check, it stores the live and programme data in global
 * state before opening a player. All other statuses open the ended-programme screen.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.activity.MainPlayerActivity;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.ui.activity.ProgrammeEndedActivity;
import com.obsazo.ui.model.Home111Item;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.Logggz;

public class Home111Adapter extends BaseListAdapter<Home111Adapter.Holder, Home111Item>
{
	/**
	 * Loaded once in the constructor and shared by every bound icon and every OnItemTouchListener.
	 */
	private Animation mOnDownAnimation;
	private int mMainIconW;
	private int mMainIconH;	
    int textSizeSmall ;
    int textSizeLarge ;

	/**
	 * Caches a row's child views, found once per inflated row in getHolder and reused when the row
	 * is recycled.
	 */
	public class Holder
	{
		View all;
		RecyclingImageView icon;
		LinearLayout xyh_listitem_home111_statusbg;
		TextView xyh_listitem_home111_statuslabelmargin;  
		
		TextView statuslabel;		

		LinearLayout flowerLayout;
		LinearLayout onlineLayout;
		LinearLayout commentsLayout;

		TextView flower;
		TextView online;
		TextView comments;
		
		TextView titlemajor;
	}
	
	
	public Home111Adapter(Activity context, int itemLayoutId)
	{
		super(context, itemLayoutId);
		mOnDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.xyh_listitem_home111_ondown);
		DisplayHelper displayHelper = new DisplayHelper(getContext());
		int marginx = context.getResources().getDimensionPixelSize(R.dimen.xyh_listitem_margin_x);
		// Width is the screen width minus a margin on each side, for example 1080 - 16 * 2 = 1048
		// px. Height is multiplied by 4/4, so it equals the width and the icon is square.
		mMainIconW = (displayHelper.getWidthPixels() - marginx * 2) / 1 ;
		mMainIconH = mMainIconW * 4 / 4;
		
        // Both sizes are read in pixels and converted to sp in setTextSize.
        textSizeSmall = getContext().getResources().getDimensionPixelSize(R.dimen.Home111TextSizeSmall);
        textSizeLarge = getContext().getResources().getDimensionPixelSize(R.dimen.Home111TextSizeLarge);
	}

	
	@Override
	protected Holder getHolder(View v)
	{
		Holder holder = new Holder();
		holder.all = v;
		holder.icon = (RecyclingImageView)v.findViewById(R.id.xyh_listitem_home111_icon);
		holder.xyh_listitem_home111_statusbg = (LinearLayout)v.findViewById(R.id.xyh_listitem_home111_statusbg);
		holder.xyh_listitem_home111_statuslabelmargin = (TextView)v.findViewById(R.id.xyh_listitem_home111_statuslabelmargin);
		holder.statuslabel = (TextView)v.findViewById(R.id.xyh_listitem_home111_statuslabel);

		holder.flowerLayout = (LinearLayout)v.findViewById(R.id.xyh_listitem_home111_flower_layout);
		holder.onlineLayout = (LinearLayout)v.findViewById(R.id.xyh_listitem_home111_online_layout);
		holder.commentsLayout = (LinearLayout)v.findViewById(R.id.xyh_listitem_home111_comments_layout);

		holder.flower = (TextView)v.findViewById(R.id.xyh_listitem_home111_flower);
		holder.online = (TextView)v.findViewById(R.id.xyh_listitem_home111_online);
		holder.comments = (TextView)v.findViewById(R.id.xyh_listitem_home111_comments);
		holder.titlemajor = (TextView)v.findViewById(R.id.xyh_listitem_home111_titlemajor);
		
		return holder;
	}

	@Override
	protected void setHolderView(final int position, Holder holder, Home111Item item)
	{
		holder.icon.loadUrl(item.getUrl(), null);
		// A new listener is set on every bind, so the captured position always matches the item
		// now shown in a recycled row.
		holder.icon.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				   // a released touch counts as a click on the item
				   if (event.getAction()==MotionEvent.ACTION_UP){   
					   onItemButtonClick(position, view);
	                }
	                else if(event.getAction()==MotionEvent.ACTION_CANCEL)
	                {
	                    Logggz.d("touchdebug" ,"ACTION_CANCEL" );    
	                 }
	                else if(event.getAction()==MotionEvent.ACTION_MOVE)
	                {
	                    Logggz.d("touchdebug" , "ACTION_MOVE" );  
	                 }				
				// Returning true claims the whole gesture. If the list takes over to scroll, the
				// icon receives ACTION_CANCEL instead of ACTION_UP and no click fires.
				return true;
			}

			
		});
		
		
		// Size is reapplied on every bind because recycled rows keep whatever parameters they last
		// had.
		ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
		layoutParams.width = mMainIconW;
		layoutParams.height = mMainIconH;
		holder.icon.setLayoutParams(layoutParams);
		holder.icon.startAnimation(mOnDownAnimation);
		TextViewUtil.setText(holder.titlemajor, item.getSubtitle());
		setTextSize(holder.titlemajor, item.getSubtitle());
		
		TextViewUtil.setText(holder.statuslabel, item.getStatusLabel());
		// Hidden by default and shown again only for playing statuses in the switch below, so a
		// recycled row never keeps a stale margin.
		holder.xyh_listitem_home111_statuslabelmargin.setVisibility(View.GONE); 		
		
		// Zero or negative counts hide the whole layout. A count of 12 shows the layout with the
		// text "12".
		if (item.getFlower() > 0) {
			holder.flowerLayout.setVisibility(View.VISIBLE);
			TextViewUtil.setText(holder.flower, item.getFlower() + "");
		}
		else {
			holder.flowerLayout.setVisibility(View.GONE);
		}
		
		if (item.getOnline() > 0) {
			holder.onlineLayout.setVisibility(View.VISIBLE);
			TextViewUtil.setText(holder.online, item.getOnline() + "");
		}
		else {
			holder.onlineLayout.setVisibility(View.GONE);			
		}
		
		if (item.getComments() > 0) {
			holder.commentsLayout.setVisibility(View.VISIBLE);
			TextViewUtil.setText(holder.comments, item.getComments() + "");
		}
		else {
			holder.commentsLayout.setVisibility(View.GONE);			
		}
		// Playing live or replay gets the red background, preparing gets purple, and any other
		// status gets black.
		switch (item.getStatus()){
		case Home111Item.STATUS_PLAYING_LIVE:
        case Home111Item.STATUS_PLAYING_REPLAY:			
			holder.xyh_listitem_home111_statusbg.setBackgroundResource(R.drawable.ico_feed_time_red);
			holder.xyh_listitem_home111_statuslabelmargin.setVisibility(View.VISIBLE);			
			break;
		case Home111Item.STATUS_PREPARE_LIVE:
		case Home111Item.STATUS_PREPARE_REPLAY:			
			holder.xyh_listitem_home111_statusbg.setBackgroundResource(R.drawable.ico_feed_time_purple);
			break;
		default:
			holder.xyh_listitem_home111_statusbg.setBackgroundResource(R.drawable.ico_feed_time_black);
			break;
		}
	}
	
	/**
	 * Plays the shared press animation and returns false, so the touch keeps flowing to the view's
	 * other handlers.
	 */
	protected class OnItemTouchListener implements View.OnTouchListener
	{
		private int mPosition;
		private String mButton;
		private String[][] mParams;

		public OnItemTouchListener(int position)
		{
			this.mPosition = position;
		}

		public OnItemTouchListener(String button, int position)
		{
			this.mButton = button;
			this.mPosition = position;
		}

		public OnItemTouchListener(String button, int position, String[][] divParams)
		{
			this.mButton = button;
			this.mPosition = position;
			this.mParams = divParams;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			v.startAnimation(mOnDownAnimation);
			return false;
		}
	}

	@Override
	public void onItemButtonClick(final int position, View view)
	{
		// Looks up the tapped item by its bound position and routes it by status.
		Home111Item item = getItemX(position);
		switch (item.getStatus()) {
			case Home111Item.STATUS_PLAYING_LIVE:
			case Home111Item.STATUS_PLAYING_REPLAY:
			case Home111Item.STATUS_PREPARE_LIVE:
			case Home111Item.STATUS_PREPARE_REPLAY:
				// The live path runs only when this login check returns true. Otherwise the tap
				// ends here without opening anything.
				if (UserCommon.isLoggedForword(getActivity(), 4352)) {
					LiveInfo liveinfo = new LiveInfo();
					liveinfo.setId(item.getLive_id());
					// The current live info and the websocket live id are set before any player
					// starts, so the opened screen finds them already in place.
					LiveCurrentData.setLiveInfo(liveinfo);
					WsReqBase.setCurrentLiveId(liveinfo.getId());
					//statistics
					AnalysisHelper.onEvent(getActivity(), Home111Adapter.class, "click_liveing_init");
					GlobalCurrentData.setProgrammeId(item.getProgram_id());
					GlobalCurrentData.setProgrammeImg(item.getUrl());
					// The start flag is true for the playing statuses and false for the preparing
					// ones.
					if (item.getStatus()==Home111Item.STATUS_PLAYING_LIVE||item.getStatus()==Home111Item.STATUS_PLAYING_REPLAY)
					{
						GlobalCurrentData.setProgrammeStart(true);
					}
					else
					{
						GlobalCurrentData.setProgrammeStart(false);
					}
					// Type 0 opens LiveActivity with no extras and relies on the global state set
					// above. Type 1 passes its data as extras. Any other type opens nothing,
					// although the globals have already been updated.
					if (item.getLive_type()==0) {
					IntentCommon.startForResult(getActivity(), LiveActivity.class, 0);
					} else if (item.getLive_type()==1) {
					Intent intent = new Intent(getActivity(), MainPlayerActivity.class);
					intent.putExtra("livename", item.getTitle());
					intent.putExtra("livestream", item.getLive_stream());
					intent.putExtra("liveid", item.getLive_id());
					intent.putExtra("programmeid", item.getProgram_id());
					intent.putExtra("starid", item.getStarid());
					getActivity().startActivityForResult(intent, 0);
					}
				}
				break;
			default:
			// The programme id is stored globally before the ended screen starts, since no extras
			// are passed.
			Intent intent = new Intent();
			intent.setClass(getContext(), ProgrammeEndedActivity.class);
			GlobalCurrentData.setProgrammeId(item.getProgram_id());			
			getContext().startActivity(intent);
				break;
		}
	}

	/**
	 * Called from the activity's timer handler to rebind all visible rows.
	 */
	public void notifyDataSetChangedByUpdateTimer()
	{
		notifyDataSetChanged();		
	}
	


    private void setTextSize(TextView hotMajor, String major) {
    	// Titles longer than 10 characters use the small size. An 11-character title is small, a
    	// 10-character or null title is large.
    	if (major != null && major.length() > 10) {
    		hotMajor.setTextSize(DisplayHelper.pixel2SP(getActivity(), textSizeSmall));
    	}
    	else {
        	hotMajor.setTextSize(DisplayHelper.pixel2SP(getActivity(), textSizeLarge));
    	}	
    }	

}
