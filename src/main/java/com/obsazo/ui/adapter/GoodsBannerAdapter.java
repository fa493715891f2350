/*
 * Binds banner items to rows that show a text and a background image loaded through Glide, and
 * turns a tap on a row into an action picked by the banner's view event id. getHolder looks up the
 * views once per row, and setHolderView fills them and attaches OnItemButtonClickListener
 * instances that report back to onItemButtonClick with the row position. Goods and star banners
 * hand their parsed item to GlobalCurrentData and then start their details screen. Web-page
 * banners open a page, and live banners are passed to the listener set through
 * setOnLiveTypeOnClickListener.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.ui.BaseWebPageActivity;
import com.obsazo.ui.GoodsDetailsActivity;
import com.obsazo.ui.UstarDetailsActivity;
import com.obsazo.ui.model.BannerItem;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.UstarItem;
import com.obsazo.ui.model.ViewItem;
import com.obsazo.widget.MagicTextView;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;

public class GoodsBannerAdapter
		extends BaseListAdapter<GoodsBannerAdapter.Holder, BannerItem>
{

	private RequestManager glideRequest;
	private int mMainIconW;
	private int mMainIconH;
	private DisplayImageOptions mDisplayImageOptions;
	private ImageLoadingListener mImageLoadingListener;
	private OnLiveTypeOnClickListener mOnLiveTypeOnClickListener;

	public static int mVideoDuration;

	public GoodsBannerAdapter(Activity activity, int nItemLayoutId)
	{
		super(activity, nItemLayoutId);
		// If the options helper throws, the failure is only logged, mDisplayImageOptions stays
		// null and the adapter is still built.
		try
		{
			mDisplayImageOptions = ImageLoaderOptionsHelper
					.getOptionsBannerDisplay();
		}
		catch (Exception e)
		{
			Logggz.printStackTrace(e);
		}
		// Glide.with(activity) ties the image requests to that activity's lifecycle.
		this.glideRequest = Glide.with(activity);
		DisplayHelper display = new DisplayHelper(activity);
		int margin = activity.getResources()
				.getDimensionPixelSize(R.dimen.living_adapter_margin);
		mMainIconW = display.getWidthPixels();
		// Integer arithmetic: a 1080-pixel-wide screen gives 1080 * 9 / 32 = 303 after truncating
		// 303.75.
		mMainIconH = mMainIconW * 9 / 32;
	}

	@Override
	protected Holder getHolder(View v)
	{
		Holder holder = new Holder();
		holder.all = v;

		holder.text = (MagicTextView) v.findViewById(R.id.banner_item_text);
		holder.back = (ImageView) v.findViewById(R.id.banner_item_back);
		return holder;
	}

	@Override
	protected void setHolderView(int position, Holder holder, BannerItem item)
	{
		TextViewUtil.setText(holder.text, item.getText());
		try
		{
			// A failed image load is logged and the click listeners below are still attached to
			// the row.
			glideRequest.load(item.getBackImage()).into(holder.back);
		}
		catch (Exception e)
		{
			Logggz.printStackTrace(e);
		}

		holder.all.setOnClickListener(
				new OnItemButtonClickListener("item", position));
		holder.text.setOnClickListener(
				new OnItemButtonClickListener("text", position));
		holder.text.setOnClickListener(
				new OnItemButtonClickListener("back", position));
	}

	@Override
	protected void onItemButtonClick(int position, View v)
	{
		GoodsItem goods = null;
		BannerItem bannerItem = getItemX(position);
		switch (bannerItem.getViewEventId())
		{
			case ViewItem.ViewEvent.VIEW_EVENT_OPEN_WEB_PAGE :
				// A web page opens only when the login check passes and the banner's live id is 0.
				// In every other case no break is reached, so control runs into the live case.
				if (UserCommon.isLoggedForword(getActivity(), 4352)
						&& bannerItem.getLiveId() == 0)
				{
					BaseWebPageActivity.startWebPageActivity(getActivity(),
							JsonToItemHelper.toWebPageItem(bannerItem
									.getViewEventArgs()), bannerItem);
					break;
				}
				// otherwise handled like a live banner
			case ViewItem.ViewEvent.VIEW_EVENT_LIVE :
				// Reached by live banners and by web-page banners that fell through. The tap is
				// dropped when the login check fails or no live listener has been registered.
				if (!UserCommon.isLoggedForword(getActivity(), 4352) ||
						mOnLiveTypeOnClickListener == null) break;
				mOnLiveTypeOnClickListener.onClick(bannerItem);
				break;
			case ViewItem.ViewEvent.VIEW_EVENT_GOODSDETAILS :
				goods = JsonToItemHelper.toGoodsItem(bannerItem
						.getViewEventArgs());
				// The goods is placed in GlobalCurrentData before the details activity is launched
				// for a result.
				GlobalCurrentData.setGoods(goods);
				IntentCommon.startForResult(getActivity(),
						GoodsDetailsActivity.class, 0);
				break;
			case ViewItem.ViewEvent.VIEW_EVENT_USTARDETAILS :
				UstarItem ustar = JsonToItemHelper.toUstarItem(bannerItem
						.getViewEventArgs());
				GlobalCurrentData.setUstar(ustar);
				IntentCommon.startForResult(getActivity(),
						UstarDetailsActivity.class, 0);
				break;
			// Any other event id only shows a toast.
			default :
				ToastShow.showAlertEnText(getActivity(),
						"banner unknow eventtype");
		}
	}

	public void setImageLoadingListener(ImageLoadingListener l)
	{
		mImageLoadingListener = l;
	}

	public void setOnLiveTypeOnClickListener(
			OnLiveTypeOnClickListener onLiveTypeOnClickListener)
	{
		// Until this is set, taps on live banners do nothing.
		mOnLiveTypeOnClickListener = onLiveTypeOnClickListener;
	}

	public static class Holder
	{
		MagicTextView text;
		ImageView back;
		View all;
	}

	public interface OnLiveTypeOnClickListener
	{
		public void onClick(BannerItem item);
	}

}
