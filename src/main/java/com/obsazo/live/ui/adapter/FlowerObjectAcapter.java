/*
 * Binds flower-gift entries to list rows. Each row shows the giver's head image, with default
 * image options chosen by the isMale flag, and the flower count as "x" followed by the value; for
 * example, a value of 5 shows "x5".
 */
package com.obsazo.live.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.adapter.BaseListAdapter;

import mobi.melviria.common.util.Logggz;

import cylalin.XyhPbComm;

public class FlowerObjectAcapter extends BaseListAdapter<FlowerObjectAcapter.Holder, XyhPbComm.pbFlowerInfo> {

	public FlowerObjectAcapter(Activity activity, int itemLayoutId) {
		super(activity, itemLayoutId);
	}

	@Override
	protected Holder getHolder(View v) {
		Holder holder = new Holder();
		holder.$all = v;
		holder.head = (RecyclingImageView) v.findViewById(R.id.live_listitem_flowerobject_head);
		holder.nick = (TextView) v.findViewById(R.id.live_listitem_flowerobject_nick);
		return holder;
	}
	
	@Override
	protected void setHolderView(int position, Holder holder, XyhPbComm.pbFlowerInfo item) {
		// A failed image load is only logged, so the count text and the click listener are still
		// set.
		try {
		    holder.head.loadUrl(item.getHeadImageUrl(), ImageLoaderOptionsHelper.getOptionsHead068px(item.getIsMale()));
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
		holder.nick.setText("x"+ item.getFlowerValue());
		// A new listener carrying this row's position replaces any listener left on the recycled
		// view.
		holder.$all.setOnClickListener(new OnItemButtonClickListener("item", position));
	}

	@Override
	protected void onItemButtonClick(int position, View v) {
	}

	public class Holder {
		View $all;
		RecyclingImageView head;
		TextView nick;
	}

}
