/*
 * Shows each String item as the text of a button in a list row. Button clicks are routed through
 * the base class's position-bound listener into onItemButtonClick, which hands the clicked View to
 * one listener shared by all rows.
 */
package com.obsazo.live.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.obsazo.android.R;
import com.obsazo.ui.adapter.BaseListAdapter;

public class FlowerTargetAdapter extends BaseListAdapter<FlowerTargetAdapter.Holder, String> {

    public class Holder {
        View all;
        Button text;
    }

    public FlowerTargetAdapter(Activity activity, int itemLayoutId) {
        super(activity, itemLayoutId);
    }

    @Override
    protected Holder getHolder(View view) {
        Holder holder = new Holder();
        holder.all = view;
        holder.text = view.findViewById(R.id.live_listitem_flowertarget_text);
        return holder;
    }

    @Override
    protected void setHolderView(int position, Holder holder, String item) {
        holder.text.setText(item);
        // A new listener carrying the current position is attached on every bind, so a reused row
        // view does not report the position it had before.
        holder.text.setOnClickListener(new OnItemButtonClickListener(position));
    }

    @Override
    protected void onItemButtonClick(int position, View v) {
        if (mOnClickListener != null) {
            // Only the clicked View is passed on and the position is dropped. The receiver has to
            // identify the item from the button itself, for example from its text.
            mOnClickListener.onClick(v);
        }
    }

    /**
     * A single listener serves every row. While it is null, clicks do nothing.
     */
    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener l) {
        this.mOnClickListener = l;
    }

}
