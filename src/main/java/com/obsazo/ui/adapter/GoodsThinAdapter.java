/*
 * Shows goods in cells with the star nick, the name, a price with a currency prefix and a picture
 * sized to a computed cell width. The constructor works out that width once from the screen width,
 * and setHolderView applies it to every row. A tap anywhere on a row builds a GoodsItem from the
 * thin item, stores it in GlobalCurrentData and opens the goods details screen through
 * IntentCommon.startReOrderToFront.
 */
package com.obsazo.ui.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.GoodsDetailsActivity;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.GoodsThinItem;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;

public class GoodsThinAdapter
		extends BaseListAdapter<GoodsThinAdapter.Holder, GoodsThinItem>
{
	private DisplayImageOptions mDisplayImageOptions;
	private ImageLoadingListener mImageLoadingListener;
	private int mCellWidth;

	public GoodsThinAdapter(Fragment fragment, int nItemLayoutId)
	{
		super(fragment, nItemLayoutId);
		// If anything in this block throws, mCellWidth stays 0, so every icon later gets a width
		// and height of 0.
		try
		{
			mDisplayImageOptions = ImageLoaderOptionsHelper
					.getOptionsGoodsDisplay();
			int margin = getContext().getResources().getDimensionPixelSize(R.dimen.ElementSpacing);
			DisplayHelper display = new DisplayHelper(fragment.getActivity());
			// Example: a 1080-pixel screen with an 10-pixel spacing gives (1080 - 60) / 2 = 510
			// pixels per cell.
			mCellWidth = (display.getWidthPixels() - margin * 3 * 2) / 2;
		}
		catch (Exception e)
		{
			Logggz.printStackTrace(e);
		}

	}
	@Override
	protected Holder getHolder(View v)
	{
		Holder holder = new Holder();
		holder.all = v;
		holder.icon = (RecyclingImageView) v.findViewById(R.id.xyh_listitem_goodsthin_icon);
		holder.ustarname = (TextView) v.findViewById(R.id.xyh_listitem_goodsthin_ustarname);
		holder.price = (TextView) v.findViewById(R.id.xyh_listitem_goodsthin_price);
		holder.name = (TextView) v.findViewById(R.id.xyh_listitem_goodsthin_name);
		holder.mainlayout = (RelativeLayout) v.findViewById(R.id.xyh_listitem_goodsthin_mainlayout);
		return holder;
	}

	@Override
	protected void setHolderView(int position, Holder holder, GoodsThinItem item)
	{
		// Only the whole row gets a listener. The "icon" tag does not change what
		// onItemButtonClick does.
		holder.all.setOnClickListener(new OnItemButtonClickListener("icon", position));
		holder.ustarname.setText(item.getNick());
		holder.name.setText(item.getName());
		TextViewUtil.setTextForPrefix(holder.price, R.string.prefix_renminbi, StringFormat.formatPrice(item.getPrice()));

		try
		{
			// Loading and resizing share one try, so an exception from loadUrl also skips the size
			// change.
			holder.icon.loadUrl(item.getViewImage(), mDisplayImageOptions);
			
			ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
			layoutParams.width = mCellWidth;
			// Keeps a 4:3 ratio: a 510-pixel width gives 510 * 3 / 4 = 382 after truncation.
			layoutParams.height = mCellWidth * 3 / 4;
			holder.icon.setLayoutParams(layoutParams);
		}
		catch (Exception e)
		{
			Logggz.printStackTrace(e);
		}
	}

	@Override
	protected void onItemButtonClick(int position, View v)
	{
		GoodsThinItem goodsThinItem = getItemX(position);
		{
			GoodsItem goods = new GoodsItem();
			goods.id = goodsThinItem.getId();
			goods.name = goodsThinItem.getName();
			// The cast to int drops any fractional part of the price.
			goods.price = (int) goodsThinItem.getPrice();
			goods.setRemainCount(goodsThinItem.getCount());
			goods.viewImage = goodsThinItem.getViewImage();
			
			// The goods is stored before the details screen is started.
			GlobalCurrentData.setGoods(goods);
			IntentCommon.startReOrderToFront(getContext(), GoodsDetailsActivity.class);
		}
	}

	public void setImageLoadingListener(ImageLoadingListener l)
	{
		mImageLoadingListener = l;
	}

	public static class Holder
	{
		RelativeLayout mainlayout;
		RecyclingImageView icon;
		TextView ustarname;
		TextView price;
		TextView name;
		View all;
	}
}
