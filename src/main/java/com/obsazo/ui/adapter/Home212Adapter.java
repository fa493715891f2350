/*
 * Binds a two-column home list: each row is a Home212Item holding a left and a right Home111Item,
 * and each present cell gets a square image, two titles, a status label and, for playing or
 * upcoming items, a remaining-time text. getHolder looks the row's views up once, setHolderView
 * fills both cells and attaches click listeners tagged with the row position, and
 * onItemButtonClick turns a click into navigation. Before launching the live or player screen it
 * writes the live id, programme id, image and started flag into shared static holders
 * (LiveCurrentData, WsReqBase, GlobalCurrentData).
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.activity.MainPlayerActivity;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.ui.activity.ProgrammeEndedActivity;
import com.obsazo.ui.model.Home111Item;
import com.obsazo.ui.model.Home212Item;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.DateTimeFormat;

// 首页导航[双列]
public class Home212Adapter extends BaseListAdapter<Home212Adapter.Holder, Home212Item> {

	
	/**
	 * Cached views for one row, one set per column, so binding does not repeat findViewById; $all
	 * keeps the row root.
	 */
	public class Holder {
		View $all;
		
		LinearLayout left;
		RecyclingImageView icon_left;		
		TextView statuslabel_left;
		TextView statustimes_left;
		TextView titlemajor_left;
		TextView titleminor_left;
		
		LinearLayout righ;
		RecyclingImageView icon_righ;		
		TextView statuslabel_righ;
		TextView statustimes_righ;
		TextView titlemajor_righ;
		TextView titleminor_righ;
	}

	/**
	 * Pixel size applied to every cell image, computed once in the constructor from the screen
	 * width.
	 */
	private int mMainIconW;
	private int mMainIconH;
	/**
	 * Title sizes in pixels from dimens; setTextSize converts them to sp before use.
	 */
	int textSizeSmall;
	int textSizeLarge;
	
	// ------------------------------------------------------	
	
	public Home212Adapter(Activity act, int layoutres) {
		super(act, layoutres);		
		
		DisplayHelper disp = new DisplayHelper(getContext());
		int padding = act.getResources().getDimensionPixelSize(R.dimen.xyh_listitem_margin_x);		
		// Two columns share the width left after three margins (left, middle, right); e.g. width
		// 1080 and margin 20 give (1080 - 60) / 2 = 510 px.
		this.mMainIconW = (disp.getWidthPixels() - (padding * 3)) / 2;
		// Multiplying by 4 and dividing by 4 returns the width, so images are square (510 x 510 in
		// the example).
		this.mMainIconH = (mMainIconW * 4) / 4;
		
		textSizeSmall = getContext().getResources().getDimensionPixelSize(R.dimen.Home212TextSizeSmall);
		textSizeLarge = getContext().getResources().getDimensionPixelSize(R.dimen.Home212TextSizeLarge);
	}	
	
	@Override
	protected Holder getHolder(View v) {		
		// Every id below must exist in the layout passed to the constructor; a missing one leaves
		// that field null and binding would fail on it.
		Holder hd = new Holder();
		
		hd.$all=v;
		
		hd.left = (LinearLayout) v.findViewById(R.id.xyh_listitem_home212_left);		
		hd.icon_left = (RecyclingImageView) v.findViewById(R.id.xyh_listitem_home212_icon_left);		
		hd.statuslabel_left = (TextView) v.findViewById(R.id.xyh_listitem_home212_statuslabel_left);
		hd.statustimes_left = (TextView) v.findViewById(R.id.xyh_listitem_home212_statustimes_left);
		hd.titlemajor_left = (TextView) v.findViewById(R.id.xyh_listitem_home212_titlemajor_left);
		hd.titleminor_left = (TextView) v.findViewById(R.id.xyh_listitem_home212_titleminor_left);

		hd.righ = (LinearLayout) v.findViewById(R.id.xyh_listitem_home212_righ);		
		hd.icon_righ = (RecyclingImageView) v.findViewById(R.id.xyh_listitem_home212_icon_righ);		
		hd.statuslabel_righ = (TextView) v.findViewById(R.id.xyh_listitem_home212_statuslabel_righ);
		hd.statustimes_righ = (TextView) v.findViewById(R.id.xyh_listitem_home212_statustimes_righ);
		hd.titlemajor_righ = (TextView) v.findViewById(R.id.xyh_listitem_home212_titlemajor_righ);
		hd.titleminor_righ = (TextView) v.findViewById(R.id.xyh_listitem_home212_titleminor_righ);
		
		return hd;
	}

	@Override
	protected void setHolderView(int pos, Holder hd, Home212Item m) {		
		Home111Item item_left = m.getLeft();
		Home111Item item_righ = m.getRigh();
		
		if(item_left!=null){
			hd.left.setVisibility(View.VISIBLE);
			RecyclingImageView icon = hd.icon_left;
			// Image size is forced after loading starts, overriding whatever the layout declared,
			// so both columns match.
			icon.loadUrl(item_left.getUrl(), ImageLoaderOptionsHelper.getOptionsPublicDisplay());
			ViewGroup.LayoutParams pp = icon.getLayoutParams();
			pp.width = mMainIconW;
			pp.height = mMainIconH;
			icon.setLayoutParams(pp);
			
			TextViewUtil.setText(hd.titlemajor_left, item_left.getSubject());
			// Font size depends on text length, so it is recomputed for each bound item.
			setTextSize(hd.titlemajor_left,item_left.getSubject());
			TextViewUtil.setText(hd.titleminor_left,item_left.getTitle());
			setTextSize(hd.titleminor_left,item_left.getTitle());
			TextViewUtil.setText(hd.statuslabel_left,item_left.getStatusLabel());
			// Made visible first because holders are reused: a previous item in the default branch
			// may have hidden it.
			hd.statustimes_left.setVisibility(View.VISIBLE);
			// Playing items get a red label and full remaining time, upcoming items purple and the
			// short form, any other status black with the time hidden.
			switch (item_left.getStatus()) {			
				case Home111Item.STATUS_PLAYING_LIVE:
				case Home111Item.STATUS_PLAYING_REPLAY:
					hd.statuslabel_left.setBackgroundResource(R.drawable.index_bg_playtips_l_red);
					TextViewUtil.setText(hd.statustimes_left, DateTimeFormat.formatLefttimeToList(getContext(), item_left.getLeftTime()));
					break;
				case Home111Item.STATUS_PREPARE_LIVE:
				case Home111Item.STATUS_PREPARE_REPLAY:
					hd.statuslabel_left.setBackgroundResource(R.drawable.index_bg_playtips_l_purple);
					TextViewUtil.setText(hd.statustimes_left, DateTimeFormat.formatLefttimeSimpleToList(getContext(), item_left.getLeftTime()));
					break;
				default:
					hd.statuslabel_left.setBackgroundResource(R.drawable.index_bg_playtips_l_black);
					hd.statustimes_left.setVisibility(View.GONE);
					break;
			}						
		}
		else{			
			// INVISIBLE rather than GONE keeps the empty column's space, so a lone left cell keeps
			// its width instead of stretching.
			hd.left.setVisibility(View.INVISIBLE);
		}

		if(item_righ!=null){
			hd.righ.setVisibility(View.VISIBLE);
			RecyclingImageView icon = hd.icon_righ;
			icon.loadUrl(item_righ.getUrl(), ImageLoaderOptionsHelper.getOptionsPublicDisplay());
			ViewGroup.LayoutParams pp = icon.getLayoutParams();
			pp.width = mMainIconW;
			pp.height = mMainIconH;
			icon.setLayoutParams(pp);
			
			setTextSize(hd.titlemajor_righ,item_righ.getSubject());
			TextViewUtil.setText(hd.titlemajor_righ,item_righ.getSubject());
			setTextSize(hd.titleminor_righ,item_righ.getTitle());
			TextViewUtil.setText(hd.titleminor_righ,item_righ.getTitle());
			TextViewUtil.setText(hd.statuslabel_righ,item_righ.getStatusLabel());
			hd.statustimes_righ.setVisibility(View.VISIBLE);
			switch (item_righ.getStatus()) {			
				case Home111Item.STATUS_PLAYING_LIVE:
				case Home111Item.STATUS_PLAYING_REPLAY:
					hd.statuslabel_righ.setBackgroundResource(R.drawable.index_bg_playtips_l_red);
					TextViewUtil.setText(hd.statustimes_righ, DateTimeFormat.formatLefttimeToList(getContext(), item_righ.getLeftTime()));
					break;
				case Home111Item.STATUS_PREPARE_LIVE:
				case Home111Item.STATUS_PREPARE_REPLAY:
					hd.statuslabel_righ.setBackgroundResource(R.drawable.index_bg_playtips_l_purple);
					TextViewUtil.setText(hd.statustimes_righ, DateTimeFormat.formatLefttimeSimpleToList(getContext(), item_righ.getLeftTime()));
					break;
				default:
					hd.statuslabel_righ.setBackgroundResource(R.drawable.index_bg_playtips_l_black);
					hd.statustimes_righ.setVisibility(View.GONE);
					break;
			}

		}
		else{			
			hd.righ.setVisibility(View.INVISIBLE);
		}
		
		// New listeners each bind so the captured position matches the row currently shown in this
		// recycled holder.
		hd.left.setOnClickListener(new OnItemButtonClickListener("left", pos));
		hd.righ.setOnClickListener(new OnItemButtonClickListener("righ", pos));
	}

	@Override
	protected void onItemButtonClick(int pos, View v) { 
		// Row is fetched by position at click time, so it reflects the current data.
		Home212Item m = getItemX(pos);
		Home111Item item;
		int id = v.getId();
		
		// Any view id other than the left container is treated as the right cell.
		if(id== R.id.xyh_listitem_home212_left){
			item = m.getLeft();
		}
		else{
			item = m.getRigh();		
		}
		
		// All four playing/upcoming statuses open a live screen; every other status opens the
		// ended-programme screen.
		switch (item.getStatus()) {			
			case Home111Item.STATUS_PLAYING_LIVE:
			case Home111Item.STATUS_PLAYING_REPLAY:
			case Home111Item.STATUS_PREPARE_LIVE:
			case Home111Item.STATUS_PREPARE_REPLAY:
				// Returns without opening anything when the login check reports false.
				if(!UserCommon.isLoggedForword(getActivity(), 4352))return;
				LiveInfo liveinfo = new LiveInfo();
				liveinfo.setId(item.getLive_id());
				
				// Only the id is set on this LiveInfo; it is published to the shared holders
				// before any screen starts.
				LiveCurrentData.setLiveInfo(liveinfo);
				WsReqBase.setCurrentLiveId(liveinfo.getId());					
				AnalysisHelper.onEvent(getActivity(), Home212Adapter.class, "click_liveing_init");
				
				GlobalCurrentData.setProgrammeId(item.getProgram_id());
				GlobalCurrentData.setProgrammeImg(item.getUrl());
				// Started flag is true for playing statuses and false for upcoming ones.
				if (item.getStatus() == Home111Item.STATUS_PLAYING_LIVE || item.getStatus() == Home111Item.STATUS_PLAYING_REPLAY) {
					GlobalCurrentData.setProgrammeStart(true);
				} else {
					GlobalCurrentData.setProgrammeStart(false);
				}
				// Type 0 opens LiveActivity with no extras, relying on the shared state above;
				// type 1 passes the stream details as extras; any other type starts nothing,
				// although the shared state was already written.
				if(item.getLive_type()==0){
					IntentCommon.startForResult(getActivity(), LiveActivity.class, 0);
				}else if(item.getLive_type()==1){
					Intent intent = new Intent(getActivity(), MainPlayerActivity.class);
					intent.putExtra("starid", item.getStarid());
					intent.putExtra("livename", item.getTitle());
					intent.putExtra("livestream", item.getLive_stream());
					intent.putExtra("liveid", item.getLive_id());
					intent.putExtra("programmeid", item.getProgram_id());
					getActivity().startActivityForResult(intent, 0);
				}				
				break;
			default:
				Intent intent = new Intent();
				intent.setClass(getContext(), ProgrammeEndedActivity.class);
				// Programme id is stored globally rather than passed as an extra.
				GlobalCurrentData.setProgrammeId(item.getProgram_id());
				getContext().startActivity(intent);
				break;
		}
	}
	
	// ------------------------------------------------------

	private boolean isUpdateInited=false;
	private boolean isUpdateTimer=false;
	
	@Override
	public void notifyDataSetChanged() {
		// A full data change clears the init flag; the timer path below leaves it untouched and
		// sets isUpdateTimer instead.
		isUpdateInited=false;
		
		super.notifyDataSetChanged();
	}

	public void notifyDataSetChangedByUpdateTimer(){
		// Marks the refresh as timer-driven, then redraws through the base class directly,
		// skipping the override above so isUpdateInited is kept.
		isUpdateTimer=true;
		
		super.notifyDataSetChanged();
	}
	
	private void setTextSize(TextView view,String text) {
		// Text longer than 10 characters gets the small size; null or shorter text gets the large
		// one. TextView.setTextSize(float) takes sp, hence the conversion.
		if(text!=null && text.length()>10){
			view.setTextSize(DisplayHelper.pixel2SP(getActivity(), textSizeSmall));
		}else{
			view.setTextSize(DisplayHelper.pixel2SP(getActivity(), textSizeLarge));
		}
	}
	
}
