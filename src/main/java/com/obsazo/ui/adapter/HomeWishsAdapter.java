/*
 * Shows goods as wish rows with the owner's nick, the goods name and a picture whose height is
 * fixed from the screen width. Both constructors end in init, which reads the resources and image
 * options and computes that height once for setHolderView to apply to each row. Taps on the row,
 * the nick or the name all reach the same handler. That handler stores the goods in
 * GlobalCurrentData and brings the goods details screen to the front.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.GoodsDetailsActivity;
import com.obsazo.ui.model.GoodsItem;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.Logggz;

public class HomeWishsAdapter extends BaseListAdapter<HomeWishsAdapter.Holder, GoodsItem>
{

	private Resources mResources;
	private int mMainIconW;
	private int mMainIconH;
	private DisplayImageOptions mSymbolImageOptions;
	private DisplayImageOptions mDisplayImageOptions;
	
	public HomeWishsAdapter(Activity activity, int nItemLayoutId)
	{
		super(activity, nItemLayoutId);
		
		init();
	}

	public HomeWishsAdapter(Fragment fragment, int nItemLayoutId)
	{
		super(fragment, nItemLayoutId);
		
		init();
	}
	
	private void init()
	{
		try
		{
			// If this block throws, the failure is only logged and init goes on with the size
			// calculation.
			mResources = getContext().getResources();
			mDisplayImageOptions = ImageLoaderOptionsHelper.getOptionsGoodsDisplay();
		}
		catch (Exception e)
		{
			Logggz.printStackTrace(e);
		}
		DisplayHelper display = new DisplayHelper(getContext());
		int margin = mResources.getDimensionPixelSize(R.dimen.livend_activity_adapter_margin_y);
		// The picture spans the screen minus a margin on each side: a 1080-pixel width with a
		// 20-pixel margin gives 1040.
		mMainIconW = (display.getWidthPixels() - margin * 2) / 1;
		// A 4:3 height: a width of 1040 gives 780.
		mMainIconH = mMainIconW * 3 / 4;
	}
	
	public class Holder
	{
		RecyclingImageView icon;
		ImageView fore;
		TextView ustarnick;
		TextView name;
		View all;
	}

	@Override
	protected Holder getHolder(View v)
	{
		Holder holder = new Holder();
		holder.all = v;
		
		holder.icon = (RecyclingImageView) v.findViewById(R.id.xyh_listitem_homewish_back);
		holder.fore = (RecyclingImageView) v.findViewById(R.id.xyh_listitem_homewish_fore);
		holder.ustarnick = (TextView) v.findViewById(R.id.xyh_listitem_homewish_ustarnick);
		holder.name = (TextView) v.findViewById(R.id.xyh_listitem_homewish_name);
		return holder;
	}

	@Override
	protected void setHolderView(int position, Holder holder, GoodsItem item)
	{
		try
		{
			// A null owner shows an empty nick, so the image and click listeners are still bound
			// for this row.
			holder.ustarnick.setText(item.owner != null ? item.owner.nick : "");
			holder.name.setText(item.name);
			
			holder.icon.loadUrl(item.viewImage, mDisplayImageOptions);
			
			ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
			// Only the height is forced. The width is left to wrap the content.
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = mMainIconH;
			holder.icon.setLayoutParams(layoutParams);
			
			// The three listeners carry different tags, but onItemButtonClick ignores the tag and
			// the view, so each of them opens the same goods.
			holder.all.setOnClickListener(new OnItemButtonClickListener("item", position));
			holder.ustarnick.setOnClickListener(new OnItemButtonClickListener("ustarname", position));
			holder.name.setOnClickListener(new OnItemButtonClickListener("goodsname", position));
		}
		catch (Exception e)
		{
			// Any exception stops binding at that step, so the later listeners may be missing from
			// the row.
			Logggz.printStackTrace(e);
		}
	}
	
	@Override
	protected void onItemButtonClick(int position, View v)
	{
		// getItem returns Object, so the cast depends on the list holding GoodsItem entries.
		GoodsItem goods = (GoodsItem) getItem(position);
		GlobalCurrentData.setGoods(goods);
		IntentCommon.startReOrderToFront(getContext(), GoodsDetailsActivity.class);
	}
}
