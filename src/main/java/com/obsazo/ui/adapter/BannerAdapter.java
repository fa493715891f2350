/*
 * Fills banner list rows with a text label and a background image loaded by Universal Image
 * Loader, then routes taps on a row to a screen chosen by the banner's view event id. Each row
 * gets three click listeners that all lead to onItemButtonClick with the same position, so the
 * whole row, the text and the image behave alike. The event arguments are parsed from the item and
 * stored in global current-data holders before the target activity starts, so those activities can
 * read them. An optional image loading listener, set from outside, lets the host react when a
 * banner image finishes loading.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obsazo.DisplayImageHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.helper.LiveJsonToItemHelper;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.model.LiveInfo;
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

import mobi.melviria.common.app.IntentCommon;

/**
 * 推荐管理
 */
public class BannerAdapter extends BaseListAdapter<BannerAdapter.Holder, BannerItem> {
	/**
	 * 广告显示时长
	 */
	public static int mVideoDuration;
	/**
	 * Built once in the constructor with the df_banner drawable as the placeholder for every row.
	 */
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Null until setImageLoadingListener is called; setHolderView picks the displayImage overload
	 * based on it.
	 */
	private ImageLoadingListener mImageLoadingListener;

	static public class Holder {
		View all;
		ImageView back;
		MagicTextView text;
	}

	public BannerAdapter(Activity activity, int itemLayoutId) {
		super(activity, itemLayoutId);
		DisplayImageHelper helper = new DisplayImageHelper(getContext());
		mDisplayImageOptions = helper.getOptions(R.drawable.df_banner);
	}

	@Override
	protected Holder getHolder(View v) {
		final Holder holder = new Holder();
		holder.all = v;
		holder.text = (MagicTextView) v.findViewById(R.id.banner_item_text);
		holder.back = (ImageView) v.findViewById(R.id.banner_item_back);
		return holder;
	}

	@Override
	protected void setHolderView(int position, Holder holder, BannerItem item) {
		TextViewUtil.setText(holder.text, item.getText());
		// Without a listener the three-argument overload is used; with one, the caller is told
		// when each image finishes.
		if (mImageLoadingListener == null) {
			ImageLoader.getInstance().displayImage(item.getBackImage(), holder.back, mDisplayImageOptions);
		} else {
			ImageLoader.getInstance().displayImage(item.getBackImage(), holder.back, mDisplayImageOptions, mImageLoadingListener);
		}
		// The three tags differ, but onItemButtonClick only uses the position, so every part of
		// the row opens the same target.
		holder.all.setOnClickListener(new OnItemButtonClickListener("item", position));
		holder.text.setOnClickListener(new OnItemButtonClickListener("text", position));
		holder.back.setOnClickListener(new OnItemButtonClickListener("back", position));
	}

	@Override
	protected void onItemButtonClick(int position, View v) {
		BannerItem item = getItemX(position);
		// Unknown event ids fall through to the default branch and only show a short toast.
		switch (item.getViewEventId()) {
		case ViewItem.ViewEvent.VIEW_EVENT_OPEN_WEB_PAGE:
			// Opens the web page only when the login check passes; the number is a request code
			// handed to that check.
			if (UserCommon.isLoggedForword(getActivity(), 515)) {
				BaseWebPageActivity.startWebPageActivity(getActivity(), JsonToItemHelper.toWebPageItem(item.getViewEventArgs()), item);
			}
			break;
		case ViewItem.ViewEvent.VIEW_EVENT_GOODSDETAILS:
			GoodsItem goodsItem = JsonToItemHelper.toGoodsItem(item.getViewEventArgs());
			// The goods item is parked in the global holder before the activity starts, so the
			// details screen has it ready when it opens.
			GlobalCurrentData.setGoods(goodsItem);
			IntentCommon.startForResult(getActivity(), GoodsDetailsActivity.class, 0);
			break;
		case ViewItem.ViewEvent.VIEW_EVENT_USTARDETAILS:
			UstarItem ustarItem = JsonToItemHelper.toUstarItem(item.getViewEventArgs());
			GlobalCurrentData.setUstar(ustarItem);
			IntentCommon.startForResult(getActivity(), UstarDetailsActivity.class, 0);
			break;
		case ViewItem.ViewEvent.VIEW_EVENT_LIVE:
			// Same login gate as the web page case, with its own request code; LiveInfo is stored
			// before the live screen opens.
			if (UserCommon.isLoggedForword(getActivity(), 4352)) {
				LiveInfo liveInfo = LiveJsonToItemHelper.toLiveInfo(item.getViewEventArgs());
				// 更新LiveInfo数据
				LiveCurrentData.setLiveInfo(liveInfo);
				// 进入直播界面
				IntentCommon.startForResult(getActivity(), LiveActivity.class, 0);
			}
			break;
		default:
			Toast.makeText(getActivity(), "unknow eventtype", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Call before rows are bound; rows bound earlier keep the overload chosen at that time.
	 */
	public void setImageLoadingListener(ImageLoadingListener imageLoadingListener) {
		mImageLoadingListener = imageLoadingListener;
	}
}
