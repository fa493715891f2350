/*
 * Shows each FilterItem's name in one text view and turns a tap on that text into a call to the
 * AdapterView.OnItemClickListener the caller set. The listener receives the row position.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obsazo.android.R;
import com.obsazo.ui.model.FilterItem;

public class FilterAdapter extends BaseListAdapter<FilterAdapter.Holder, FilterItem> {

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public class Holder {
        TextView text;
    }

    public FilterAdapter(Fragment fragment, int layoutId) {
        super(fragment, layoutId);
    }

    public FilterAdapter(Activity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    protected Holder getHolder(View view) {
        Holder holder = new Holder();

        holder.text = (TextView)view.findViewById(R.id.filter_item_text);

        return holder;
    }

    @Override
    protected void setHolderView(final int position, Holder holder, FilterItem item) {
        holder.text.setText(item.getName());
        // The listener is built on each bind so that it carries this row's current position.
        holder.text.setOnClickListener(new OnItemButtonClickListener("text", position));
    }

    @Override
    protected void onItemButtonClick(int position, View view) {
        // With no listener set, taps are ignored.
        if(mOnItemClickListener != null) {
            // The parent is passed as null and the id as 0, so the position is the only meaningful
            // argument.
            mOnItemClickListener.onItemClick(null, view, position, 0L);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mOnItemClickListener = l;
    }

}
