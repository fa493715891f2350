/*
 * Binds each InitItem to a row that shows only its icon, using the holder pattern from
 * BaseListAdapter. A click on a row whose item is done goes through the base listener, which logs
 * the "item" event. It then goes on to the single listener given to setOnClickListener.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.obsazo.android.R;
import com.obsazo.ui.model.InitItem;

public class AppsInitAdapter extends BaseListAdapter<AppsInitAdapter.Holder, InitItem> {

    public static class Holder {

        View itemView;

        ImageView icon;

    }

    private View.OnClickListener mOnClickListener;

    public AppsInitAdapter(Activity activity, int itemLayoutId) {
        super(activity, itemLayoutId);
    }

    @Override
    protected Holder getHolder(View v) {
        Holder holder = new Holder();
        holder.itemView = v;
        holder.icon = (ImageView) v.findViewById(R.id.appsinit_item_icon);
        return holder;
    }

    @Override
    protected void setHolderView(int position, Holder holder, InitItem item) {
        holder.icon.setImageResource(item.iconId);
        // A listener is attached only when isDone is true; when it is false this method sets no
        // listener at all.
        if (item.isDone) holder.itemView.setOnClickListener(new OnItemButtonClickListener("item", position));
    }

    @Override
    protected void onItemButtonClick(int position, View v) {
        // With no listener set, the click stops here, after the base class has already recorded
        // its analytics event.
        if (mOnClickListener != null) mOnClickListener.onClick(v);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        mOnClickListener = clickListener;
    }

}
