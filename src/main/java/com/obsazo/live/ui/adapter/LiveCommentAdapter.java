/*
 * Shows live-room chat comments and colours admin comments differently. The list never appears
 * empty: with no comments it reports one row and fills it with a ListDefaultView.
 */
package com.obsazo.live.ui.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsazo.android.R;
import com.obsazo.ui.adapter.BaseListAdapter;
import com.obsazo.ui.model.CommentItem;
import com.obsazo.widget.ListDefaultView;

public class LiveCommentAdapter extends BaseListAdapter<LiveCommentAdapter.Holder, CommentItem> {

	/**
	 * Colours for ordinary comments; admin comments use mColorNameSystem for both the name and the
	 * text.
	 */
	private int mColorNameDefault = Color.parseColor("#919191");
	private int mColorTextDefault = Color.parseColor("#ffffff");
	private int mColorNameSystem = Color.parseColor("#c4425a");
	private int mColorTextSystem = mColorNameSystem;

	public LiveCommentAdapter(Fragment activity, int itemLayoutId) {
		super(activity, itemLayoutId);
	}

	@Override
	protected Holder getHolder(View v) {
		Holder holder = new Holder();
		holder.$all = v;
		holder.name = (TextView) v.findViewById(R.id.comment_item_name);
		holder.text = (TextView) v.findViewById(R.id.comment_item_text);
		return holder;
	}
	
	@Override
	protected void setHolderView(int position, Holder holder, CommentItem item) {
        // Both colours are set on every bind, so a recycled row never keeps an admin colour.
        if (item.isAdmin()) {
        	holder.name.setTextColor(mColorNameSystem);
        	holder.text.setTextColor(mColorTextSystem);
        } else {
        	holder.name.setTextColor(mColorNameDefault);
        	holder.text.setTextColor(mColorTextDefault);
        }
		holder.name.setText(item.owner());
		holder.text.setText(item.content);
		// The row, the name and the text each get their own tagged listener carrying this
		// position.
		holder.$all.setOnClickListener(new OnItemButtonClickListener("item", position));
		holder.name.setOnClickListener(new OnItemButtonClickListener("name", position));
		holder.text.setOnClickListener(new OnItemButtonClickListener("text", position));
	}

	@Override
	protected void onItemButtonClick(int position, View v) {
	}

	@Override
	public int getCount() {
		// Example: 0 comments gives a count of 1, and 4 comments gives 4.
		int count = super.getCount();
		if (count == 0)
			count = 1;
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This checks the real count from super rather than the padded one, so the placeholder is
		// built only when the list is empty; it is created anew on each call rather than recycled.
		return super.getCount() != 0 ? super.getView(position, convertView, parent) : new ListDefaultView(getContext());
	}

	public class Holder {
		View $all;
		TextView name;
		TextView text;
	}

}
