/*
 * Binds star entries to rows showing a head image and a nickname, and picks one of two image
 * display option sets from the item's isMale() flag. A tap on the head, the nickname or the whole
 * row always does the same thing: it stores the tapped item in GlobalCurrentData and brings
 * WishPublishActivity to the front.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.WishPublishActivity;
import com.obsazo.ui.model.UstarItem;

import mobi.melviria.common.app.IntentCommon;

public class WishUstarAdapter extends BaseListAdapter<WishUstarAdapter.Holder, UstarItem> {

    private DisplayImageOptions mDisplayImageOptionsM;

    private DisplayImageOptions mDisplayImageOptionsF;

    public WishUstarAdapter(Activity context, int layoutId) {
        super(context, layoutId);
        this.init();
    }

    public WishUstarAdapter(Fragment fragment, int layoutId) {
        super(fragment, layoutId);
        this.init();
    }

    /**
     * Both option sets are built once per adapter from the same helper, called with true and
     * false, so binding rows does not rebuild them.
     */
    private void init() {
        this.mDisplayImageOptionsM = ImageLoaderOptionsHelper.getOptionsHead84dp(true);
        this.mDisplayImageOptionsF = ImageLoaderOptionsHelper.getOptionsHead84dp(false);
    }

    public class Holder {
        View $all;

        RecyclingImageView head;

        TextView nick;

    }

    @Override
    protected Holder getHolder(View view) {
        Holder holder = new Holder();
        holder.$all = view;
        holder.head = (RecyclingImageView) view.findViewById(R.id.wishustar_item_head);
        holder.nick = (TextView) view.findViewById(R.id.wishustar_item_name);
        return holder;
    }

    @Override
    protected void setHolderView(final int position, Holder holder, UstarItem item) {
        // The options are chosen per row, so a recycled view loads with the set that matches its
        // current item.
        holder.head.loadUrl(item.getHead084dp(), item.isMale() ? this.mDisplayImageOptionsM : this.mDisplayImageOptionsF);
        holder.nick.setText(item.nick);

        holder.head.setOnClickListener(new OnItemButtonClickListener("head", position));
        holder.nick.setOnClickListener(new OnItemButtonClickListener("nick", position));
        holder.$all.setOnClickListener(new OnItemButtonClickListener("item", position));
    }

    @Override
    protected void onItemButtonClick(int position, View view) {
        UstarItem item = this.getItemX(position);
        // The switch has no cases, so the view id does not change the outcome.
        switch (view.getId()) {

        }
        GlobalCurrentData.setUstar(item);
        IntentCommon.startReOrderToFront(getContext(), WishPublishActivity.class);
    }

}
