/*
 * Lists programme-guide entries and fills each row's label, date, time and two titles. The first
 * position uses a layout with an icon, and every other position uses a text-only layout. getView
 * does not reuse views: each call inflates a fresh row, builds its holder and binds it. The minor
 * title's text size steps down as the subject gets longer. After the login check passes, a tap
 * stores the entry's live id in LiveCurrentData and WsReqBase and its programme id in
 * GlobalCurrentData, logs an analytics event and then starts LiveActivity for a result.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.ui.model.HomeEpgItem;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.Logggz;

public class HomeEpgAdapter extends BaseListAdapter<HomeEpgAdapter.Holder, HomeEpgItem>
{

	/**
	 * These initializers run after the base constructor returns, so getContext() here depends on
	 * what that constructor has set up. The three pixel sizes feed setTextSize below.
	 */
	int textSizeSmall = getContext().getResources().getDimensionPixelSize(R.dimen.Home212TextSizeSmall);
	int textSizeMendo = getContext().getResources().getDimensionPixelSize(R.dimen.Home111TextSizeSmall);
	int textSizeLarge = getContext().getResources().getDimensionPixelSize(R.dimen.Home111TextSizeLarge);
	
	/**
	 * Overwritten on every getView call, so it only ever holds the most recently bound row's
	 * holder.
	 */
	private Holder holder;
	
	public HomeEpgAdapter(Activity activity, int nItemLayoutId)
	{
		super(activity, nItemLayoutId);
	}
	
	public class Holder
	{
		View all;
		
		RecyclingImageView xyh_listitem_homeepg_icon;

		TextView xyh_listitem_homeepg_label;
		TextView xyh_listitem_homeepg_date;
		TextView xyh_listitem_homeepg_time;
		TextView xyh_listitem_homeepg_titlemajor;
		TextView xyh_listitem_homeepg_titleminor;
	}
	
	@Override
	protected Holder getHolder(View v)
	{
		Holder holder = new Holder();
		
		holder.all = v;
		
		holder.xyh_listitem_homeepg_icon = (RecyclingImageView) v.findViewById(R.id.xyh_listitem_homeepg_icon);

		holder.xyh_listitem_homeepg_label = (TextView) v.findViewById(R.id.xyh_listitem_homeepg_label);
		holder.xyh_listitem_homeepg_date = (TextView) v.findViewById(R.id.xyh_listitem_homeepg_date);
		holder.xyh_listitem_homeepg_time = (TextView) v.findViewById(R.id.xyh_listitem_homeepg_time);
		holder.xyh_listitem_homeepg_titlemajor = (TextView) v.findViewById(R.id.xyh_listitem_homeepg_titlemajor);
		holder.xyh_listitem_homeepg_titleminor = (TextView) v.findViewById(R.id.xyh_listitem_homeepg_titleminor);
		
		return holder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			// The passed-in convertView is always replaced, which keeps the icon layout from being
			// reused for a text-only position or the reverse.
			if (position == 0)
			{
				convertView = getInflater().inflate(R.layout.xyh_listitem_homeepg_icontext, null);
			}
			else
			{
				convertView = getInflater().inflate(R.layout.xyh_listitem_homeepg_textonly, null);
			}
			holder = getHolder(convertView);
			convertView.setTag(holder);
			setHolderView(position, holder, getItemX(position));
		}
		catch (Exception e)
		{
			Logggz.printStackTrace(e);
		}

		return convertView;
	}
	
	
	
	@Override
	protected void setHolderView(int position, Holder holder, HomeEpgItem item)
	{
		// The icon is loaded only when the inflated layout contains that view.
		if (holder.xyh_listitem_homeepg_icon != null)
		{
			holder.xyh_listitem_homeepg_icon.loadUrl(
					item.getUrl(), 
					ImageLoaderOptionsHelper.getOptionsPublicDisplay());
		}

		TextViewUtil.setText(holder.xyh_listitem_homeepg_label, item.getLabel());
		
		// getDate_time() must not be null. If it is, the exception ends binding here and is caught
		// in getView, leaving the rest of the row empty.
		TextViewUtil.setText(holder.xyh_listitem_homeepg_date, item.getDate_time().getDate());
		TextViewUtil.setText(holder.xyh_listitem_homeepg_time, item.getDate_time().getTime());

		TextViewUtil.setText(holder.xyh_listitem_homeepg_titlemajor, item.getName());
		TextViewUtil.setText(holder.xyh_listitem_homeepg_titleminor, item.getSubject());
		setTextSize(holder.xyh_listitem_homeepg_titleminor, item.getSubject());
		
		holder.all.setOnClickListener(new OnItemButtonClickListener("item", position));
	}
	
	@Override
	protected void onItemButtonClick(int position, View v)
	{
		// Nothing else happens when the login check fails.
		if (!UserCommon.isLoggedForword(getActivity(), 4352))
		{
			return;
		}
		
		 HomeEpgItem epgItem = getItemX(position);
		 
		 // Only the id is set on the LiveInfo before it is stored as the current live.
		 LiveInfo liveinfo = new LiveInfo();
		 liveinfo.setId(epgItem.getLive_id());
		 LiveCurrentData.setLiveInfo(liveinfo);
		 WsReqBase.setCurrentLiveId(liveinfo.getId());
		 AnalysisHelper.onEvent(getActivity(), HomeEpgAdapter.class, "click_liveing_init");
		 GlobalCurrentData.setProgrammeId(epgItem.getProgram_id());
		 IntentCommon.startForResult(getActivity(), LiveActivity.class, 0);
		
	}
	
	//根据字体长度修改字体
	private void setTextSize(TextView v,String text){
		// A null subject leaves the size from the freshly inflated layout. Otherwise 15 or more
		// characters use the small size, 10 to 14 (for example 12) use the medium size, and fewer
		// than 10 use the large size. Pixel sizes are converted with pixel2SP because
		// setTextSize(float) takes sp units.
		if(text!=null){
			if(text.length()>=15){
				v.setTextSize(DisplayHelper.pixel2SP(getActivity(), textSizeSmall));
			}else if(text.length()>=10){
				v.setTextSize(DisplayHelper.pixel2SP(getActivity(), textSizeMendo));
			}else{
				v.setTextSize(DisplayHelper.pixel2SP(getActivity(), textSizeLarge));
			}
		}
	}

}
