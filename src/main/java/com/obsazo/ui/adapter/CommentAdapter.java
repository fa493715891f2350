/*
 * Shows comments with the author's head image, name, text and a feed-style time, on top of
 * BaseListAdapter. When there are no comments, the list still reports one row, which is a
 * ListDefaultView placeholder instead of a bound row. Each part of a row gets its own click
 * listener, so every click is logged under that part's button name.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.model.CommentItem;
import com.obsazo.widget.ListDefaultView;

import mobi.melviria.common.util.DateTimeFormat;

public class CommentAdapter extends BaseListAdapter<CommentAdapter.Holder, CommentItem> {

    public class Holder {

        View itemView;

        RecyclingImageView head;

        TextView name;

        TextView text;

        TextView date;

    }

    public CommentAdapter(Activity activity, int itemLayoutId) {
        super(activity, itemLayoutId);
    }

    public CommentAdapter(Fragment fragment, int itemLayoutId) {
        super(fragment, itemLayoutId);
    }

    @Override
    protected Holder getHolder(View v) {
        Holder holder = new Holder();
        holder.itemView = v;
        holder.head = (RecyclingImageView) v.findViewById(R.id.comment_item_head);
        holder.name = (TextView) v.findViewById(R.id.comment_item_name);
        holder.text = (TextView) v.findViewById(R.id.comment_item_text);
        holder.date = (TextView) v.findViewById(R.id.order_item_date);
        return holder;
    }

    @Override
    protected void setHolderView(int position, Holder holder, CommentItem item) {
        holder.head.loadUrl(item.getHeadImage(), ImageLoaderOptionsHelper.getOptionsHead040dp(item.isMale()));
        holder.name.setText(item.owner());
        holder.text.setText(item.content);
        holder.date.setText(DateTimeFormat.formatFeedTime(getContext(), item.$sysCreated()));
        // onItemButtonClick below is empty, so these five listeners only record the analytics
        // event for the part that was clicked.
        holder.itemView.setOnClickListener(new OnItemButtonClickListener("item", position));
        holder.head.setOnClickListener(new OnItemButtonClickListener("head", position));
        holder.name.setOnClickListener(new OnItemButtonClickListener("name", position));
        holder.text.setOnClickListener(new OnItemButtonClickListener("text", position));
        holder.date.setOnClickListener(new OnItemButtonClickListener("date", position));
    }

    @Override
    protected void onItemButtonClick(int position, View v) {

    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // An empty list reports one row so the placeholder can be shown: 0 comments gives a count
        // of 1, and position 0 renders a ListDefaultView.
        if (count == 0) count = 1;
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses super.getCount for the real size, since this class's getCount is never below 1.
        return super.getCount() != 0 ? super.getView(position, convertView, parent) : new ListDefaultView(getContext());
    }

}
