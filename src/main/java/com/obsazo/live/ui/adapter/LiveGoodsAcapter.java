/*
 * Lists the products sold in a live room; each row shows an image, a name, a summary and a price
 * with a currency prefix. Any tap on a row or its parts stores that product in LiveCurrentData and
 * opens LivePurchaseActivity for a result. The launch passes the live and programme ids set
 * through the setters beforehand.
 */
package com.obsazo.live.ui.adapter;

import android.app.Activity;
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
 * 直播产品列表 Adapter
 *
 */
public class LiveGoodsAcapter extends BaseListAdapter<LiveGoodsAcapter.Holder, LiveGoods> {

    /**
     * Both ids stay 0 until setLiveid and setProgrammeid are called, and they are sent as extras
     * on every purchase launch.
     */
    private int liveid;
    private int programmeid;

	private DisplayImageOptions mDisplayImageOptions;
    public LiveGoodsAcapter(Activity activity, int itemLayoutId) {
        super(activity, itemLayoutId);
        init();
    }

    private void init() {
        try {
			// The options are built once per adapter; if building them throws, the error is logged
			// and the field stays null.
			mDisplayImageOptions = ImageLoaderOptionsHelper.getOptionsLiveGoodsDisplay();
        } catch (Exception e) {
            Logggz.printStackTrace(e);
        }
    }

    @Override
    protected Holder getHolder(View v) {
        Holder holder = new Holder();
        holder.$all = v;
		holder.image = (RecyclingImageView) v.findViewById(R.id.live_listitem_livegoods_image);
		holder.name = (TextView) v.findViewById(R.id.live_listitem_livegoods_name);
		holder.summary = (TextView) v.findViewById(R.id.live_listitem_livegoods_summary);
		holder.price = (Button) v.findViewById(R.id.live_listitem_livegoods_price);

        return holder;
    }

    @Override
    protected void setHolderView(int position, Holder holder, LiveGoods item) {
        // A failed image load is only logged, so the text fields are still bound.
        try {
            holder.image.loadUrl(item.getImage(), mDisplayImageOptions);
        } catch (Exception e) {
            Logggz.printStackTrace(e);
        }
        holder.name.setText(item.getName());
        holder.summary.setText(item.getSummary());
		// The price is formatted by StringFormat.formatPrice and shown after the prefix string
		// resource.
		TextViewUtil.setTextForPrefix(holder.price, R.string.prefix_renminbi, StringFormat.formatPrice(item.getPrice()));
        // The five listeners carry distinct tags, but onItemButtonClick ignores the view, so every
        // tap leads to the same purchase screen.
        holder.$all.setOnClickListener(new OnItemButtonClickListener("item", position));
        holder.image.setOnClickListener(new OnItemButtonClickListener("image", position));
		holder.name.setOnClickListener(new OnItemButtonClickListener("name", position));
		holder.summary.setOnClickListener(new OnItemButtonClickListener("summary", position));
		holder.price.setOnClickListener(new OnItemButtonClickListener("price", position));
    }

    @Override
    protected void onItemButtonClick(int position, View v) {
		// The chosen product is stored before the activity starts.
		LiveCurrentData.setWsLiveGoods(getItemX(position));
		Intent intent = new Intent();
		AnalysisHelper.onEvent(getActivity(), LiveGoodsAcapter.class, "click_livegoods");
		intent.setClass(getActivity(), LivePurchaseActivity.class);
		intent.putExtra("liveid", liveid);
		intent.putExtra("programmeid", programmeid);
		// 12134 is the request code the activity gets back in onActivityResult.
		getActivity().startActivityForResult(intent, 12134);
    }

    public void setLiveid(int liveid) {
        this.liveid = liveid;
    }

    public void setProgrammeid(int programmeid) {
        this.programmeid = programmeid;
    }

    public class Holder {
        View $all;
        RecyclingImageView image;
        TextView name;
        TextView summary;
        Button price;
    }

}
