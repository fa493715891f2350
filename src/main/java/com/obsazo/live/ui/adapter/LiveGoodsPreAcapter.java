/*
 * Shows the goods a viewer can buy in a live room as list rows, and opens the purchase screen when
 * a row is tapped. getHolder looks up the row's image, name and price views, and setHolderView
 * fills them from a LiveGoods and attaches tagged click listeners. onItemButtonClick hands the
 * chosen item to LiveCurrentData and then starts LivePurchaseActivity. Call the live and programme
 * id setters before any tap, because both ids travel with the purchase intent.
 */
package com.obsazo.live.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.ui.activity.LivePurchaseActivity;
import com.obsazo.live.ui.model.LiveGoods;
import com.obsazo.ui.adapter.BaseListAdapter;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;

/**
 * 直播间，礼物列表
 */
public class LiveGoodsPreAcapter extends BaseListAdapter<LiveGoodsPreAcapter.Holder, LiveGoods> {

    public class Holder {
        View root;
        RecyclingImageView image;
        TextView name;
        Button price;
    }

    private Context mContext;
    private DisplayImageOptions mDisplayImageOptions;

    private int liveid;

    public LiveGoodsPreAcapter(Activity context, int itemLayoutId) {
        super(context, itemLayoutId);
        mContext = context;
        init();
    }

    /**
     * If the options cannot be built, the failure is only logged and mDisplayImageOptions stays
     * null; construction still completes.
     */
    private void init() {
        try {
            mDisplayImageOptions = ImageLoaderOptionsHelper.getOptionsLiveGoodsDisplay();
        } catch (Exception ex) {
            Logggz.printStackTrace(ex);
        }
    }

    @Override
    protected Holder getHolder(View v) {
        Holder holder = new Holder();
        holder.root = v;
        holder.image = (RecyclingImageView) v.findViewById(R.id.live_listitem_livegoodspre_image);
        holder.name = (TextView) v.findViewById(R.id.live_listitem_livegoodspre_name);
        holder.price = (Button) v.findViewById(R.id.live_listitem_livegoodspre_price);
        return holder;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setHolderView(int position, Holder holder, LiveGoods item) {
        try {
            // Every row gets the same diamond icon as its background, whatever the item is.
            holder.image.setBackgroundResource(R.drawable.ico_diamond_56);
        } catch (Exception ex) {
            Logggz.printStackTrace(ex);
        }
        // The label is the stamina value followed by the crystal unit string, so a stamina of 100
        // shows as "100" plus that unit.
        holder.name.setText(item.getStamina() + mContext.getString (R.string.crystal));
        TextViewUtil.setTextForPrefix(holder.price, R.string.prefix_renminbi, StringFormat.formatPrice(item.getPrice()));
        // The root, image, name and price each get their own listener, carrying a tag and this
        // row's position.
        holder.root.setOnClickListener(new OnItemButtonClickListener("item", position));
        holder.image.setOnClickListener(new OnItemButtonClickListener("image", position));
        holder.name.setOnClickListener(new OnItemButtonClickListener("name", position));
        holder.price.setOnClickListener(new OnItemButtonClickListener("price", position));
    }

    @Override
    protected void onItemButtonClick(int position, View v) {
        // The tapped item is stored in shared live state before the activity starts, so the
        // purchase screen can read which goods were chosen.
        LiveCurrentData.setWsLiveGoods(getItemX(position));
        Intent intent = new Intent();
        AnalysisHelper.onEvent(getActivity(), LiveGoodsPreAcapter.class, "click_livegoodspre"); // 记录数据
        intent.setClass(getActivity(), LivePurchaseActivity.class);
        // Both ids are ints and are sent as 0 if their setters were never called.
        intent.putExtra("liveid", liveid);
        intent.putExtra("programmeid", programmeid);
        // The host activity receives the result with request code 12134.
        getActivity().startActivityForResult(intent, 12134);
    }

    private int programmeid;

    /**
     * 直播id
     * 
     * @param liveid
     */
    public void setLiveid(int liveid) {
        this.liveid = liveid;
    }

    /**
     * 节目id
     * 
     * @param programmeid
     */
    public void setProgrammeid(int programmeid) {
        this.programmeid = programmeid;
    }

}
