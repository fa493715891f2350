/*
 * Binds gallery items to rows through BaseListAdapter, where getHolder caches a row's image and
 * two text views and setHolderView fills them from a DisplayItem. Each row shows the item's
 * details, a page label built from its one-based position and the total count, and an image loaded
 * with shared display options. Clicks on the image are forwarded to the listener registered
 * through setOnClickListener.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.model.DisplayItem;

import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;

public class GalleryAdapter extends BaseListAdapter<GalleryAdapter.Holder, DisplayItem> {

    public static int mVideoDuration;

    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoadingListener mImageLoadingListener;
    private View.OnClickListener mOnClickListener;
    public GalleryAdapter(Activity activity, int itemLayoutId) {
        super(activity, itemLayoutId);

        // If the options cannot be built, the error is only logged and the field stays null.
        try {
            mDisplayImageOptions = ImageLoaderOptionsHelper.getOptionsGoodsDisplay();
        } catch (Exception e) {
            Logggz.printStackTrace(e);
        }
    }

    @Override
    protected Holder getHolder(View v) {
        Holder holder = new Holder();
        holder.icon = (RecyclingImageView) v.findViewById(R.id.xyh_listitem_gallery_icon);
        holder.text = (TextView) v.findViewById(R.id.xyh_listitem_gallery_text);
        holder.page = (TextView) v.findViewById(R.id.xyh_listitem_gallery_page);
        return holder;
    }

    @Override
    protected void setHolderView(int position, Holder holder, DisplayItem item) {

        holder.icon.setOnClickListener(new OnItemButtonClickListener("icon", position));
        holder.text.setText(item.getDetails());
        // For position 2 in a list of five items, the arguments passed are 3 and 5.
        holder.page.setText(StringFormat.format("?/?", position + 1, getCount()));

        // The listener is attached before loadUrl so that it is in place for this load; it is null
        // until setImageLoadingListener is called.
        holder.icon.setImageLoadingListener(mImageLoadingListener);
        holder.icon.loadUrl(item.getIlustri(), mDisplayImageOptions);

        holder.icon.setOnClickListener(new OnItemButtonClickListener("icon", position));
    }

    @Override
    protected void onItemButtonClick(int position, View view) {
        // With no listener registered, the click is ignored.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(view);
        }
    }

    public void setImageLoadingListener(ImageLoadingListener imageLoadingListener) {
        mImageLoadingListener = imageLoadingListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public static class Holder {
        RecyclingImageView icon;
        TextView text;
        TextView page;
    }
}
