/*
 * Shows topics in a grid as "#name#" cells. Tapping a cell returns that text to the calling screen
 * as the extra "topic", with result code 1001, and closes the hosting activity.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsazo.android.R;

import java.util.List;

/**
 * 话题选择网格：每格显示一个话题，点击后把 "#话题#" 以结果码 1001 交回调用的界面（同确定按钮）。
 */
public class GridViewAdapter extends BaseAdapter {

	public static class TopicItem {
		String name;
	}

	private Context mContext;
	private List<TopicItem> mList;

	public GridViewAdapter(Context context, List<TopicItem> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid rather than failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; the layout's root must be a TextView for this cast.
		TextView view = (TextView) (convertView != null ? convertView
				: View.inflate(mContext, R.layout.item_gridview_discover, null));
		final String topic = "#" + mList.get(position).name + "#";
		view.setText(topic);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context given to the constructor must be the hosting Activity, or this cast
				// fails.
				Activity activity = (Activity) mContext;
				Intent intent = new Intent();
				intent.putExtra("topic", topic);
				activity.setResult(1001, intent);
				activity.finish();
			}
		});
		return view;
	}
}
