/*
 * Feeds the flower-picking list in a dialog with one row per number, each row showing that number.
 * The last row is drawn as selected, with a highlight colour on its text. Each time that row is
 * built, it also reports its position through onPositionChange.
 */
package com.obsazo.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsazo.android.R;

import java.util.List;

/** 送花里面 选花adapter*/
public class DialogFlowerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Integer> flowerList=null;
	
	private onPositionChange mChange=null;
	
	public DialogFlowerAdapter(LayoutInflater inflater,List<Integer> list,onPositionChange change){
		mInflater=inflater;
		flowerList=list;
		mChange=change;
	}
	

	@Override
	public int getCount() {
		return flowerList!=null?flowerList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the number stored in the list.
		return position;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no selection
			// state carries over from an earlier row.
			View v=mInflater.inflate(R.layout.dialog_flower_item, null);
			if(position == flowerList.size()-1){
				((TextView)v.findViewById(R.id.tv_dialog_flower_item_number)).setTextColor(Color.parseColor("#ca57e3"));
				v.findViewById(R.id.iv_dialog_flower_itme_bg).setSelected(true);
				if(mChange!=null){
					// Fires each time the last row is created, which can happen more than once as
					// the list is redrawn.
					mChange.onPositionChange(flowerList.size()-1);
				}
			}
			((TextView)v.findViewById(R.id.tv_dialog_flower_item_number)).setText(""+String.valueOf(flowerList.get(position)));
			
		return v;
	}
	
	/** 选中位置变化回调接口*/
	public interface onPositionChange{
		public void onPositionChange(int position);
	}

}
