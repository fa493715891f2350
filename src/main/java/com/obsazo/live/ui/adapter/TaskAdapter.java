/*
 * Binds each LiveTask to a one-text row showing its subject, through the getHolder and
 * setHolderView hooks of BaseListAdapter.
 */
package com.obsazo.live.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obsazo.android.R;
import com.obsazo.live.ui.model.LiveTask;
import com.obsazo.ui.adapter.BaseListAdapter;

public class TaskAdapter extends BaseListAdapter<TaskAdapter.Holder, LiveTask>{

	public TaskAdapter(Activity activity, int itemLayoutId) {
		super(activity, itemLayoutId);
	}
	public class Holder{
		TextView text;
		View root;
	}
	@Override
	protected Holder getHolder(View view) {
		Holder holder = new Holder();
		holder.root=view;
		holder.text = (TextView) view.findViewById(R.id.listitem_task_text);
		return holder;
	}
	/**
	 * Left empty, so button actions reported by BaseListAdapter do nothing in this list.
	 */
	@Override
	protected void onItemButtonClick(int action, View view) {
		
	}
	@Override
	protected void setHolderView(int position, Holder holder, LiveTask item) {
		holder.text.setText(item.getSubject());
	}

}
