/*
 * Binds a DisplayItem into one row that can show scrolling text, a main image, a cover and a play
 * button, and chooses which of them appear by the item's display type. Taps on the image and on
 * the play button go through BaseListAdapter's OnItemButtonClickListener to onItemButtonClick.
 * That method opens the voice player or the video player for voice and video items only. Image
 * loading uses options fetched in the constructor, and can also use a loading listener if one was
 * set beforehand.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.VideoPlayProActivity;
import com.obsazo.ui.VoicePlayActivity;
import com.obsazo.ui.model.DisplayItem;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.Logggz;

public class DisplayAdapter extends BaseListAdapter<DisplayAdapter.Holder, DisplayItem> {

    /* 视屏播放的时长 */

    public static int mVideoDuration;

    /**
     * If the helper throws in the constructor, the exception is logged and this field stays null.
     */
    private DisplayImageOptions mDisplayImageOptions;

    private ImageLoadingListener mImageLoadingListener;

    private int mMainIconW;
    private int mMainIconH;

    public static class Holder {
        ScrollView viewscroll;
        TextView viewtext;
        RecyclingImageView viewimage;
        RecyclingImageView viewcover;
        Button btnplay;
    }

    public DisplayAdapter(Activity activity, int layoutId) {
        super(activity, layoutId);

        try {
            mDisplayImageOptions = ImageLoaderOptionsHelper.getOptionsUstarDisplay();
        }
        catch (Exception ex) {
            Logggz.printStackTrace(ex);
        }
    }

    @Override
    protected Holder getHolder(View view) {
        Holder holder = new Holder();

        holder.viewscroll = (ScrollView)view.findViewById(R.id.display_scroll);
        holder.viewtext = (TextView)view.findViewById(R.id.display_text);
        holder.viewimage = (RecyclingImageView)view.findViewById(R.id.display_image);
        holder.viewcover = (RecyclingImageView)view.findViewById(R.id.display_cover);
        holder.btnplay = (Button)view.findViewById(R.id.display_play);

        return holder;
    }

    @Override
    protected void setHolderView(final int position, Holder holder, DisplayItem item) {
        // Holders are reused, so all four views are hidden first and the switch then reveals the
        // ones each type needs; a photo item ends up showing only the image.
        holder.viewscroll.setVisibility(View.GONE);
        holder.viewimage.setVisibility(View.GONE);
        holder.viewcover.setVisibility(View.GONE);
        holder.btnplay.setVisibility(View.GONE);


        // A display type that is not listed leaves all four views hidden, although the image is
        // still loaded below.
        switch(item.getDisplayTypeId()) {
            case DisplayItem.TYPE_TEXTX:
                holder.viewscroll.setVisibility(View.VISIBLE);
                holder.viewimage.setVisibility(View.VISIBLE);
                TextViewUtil.setText(holder.viewtext, item.getContent());
                break;
            case DisplayItem.TYPE_PHOTO:
                holder.viewimage.setVisibility(View.VISIBLE);
                break;
            case DisplayItem.TYPE_VOICE:
                holder.viewimage.setVisibility(View.VISIBLE);
                holder.viewcover.setVisibility(View.VISIBLE);
                holder.btnplay.setVisibility(View.VISIBLE);
                holder.btnplay.setOnClickListener(new OnItemButtonClickListener("btnplay", position));
                break;
            case DisplayItem.TYPE_VIDEO:
                holder.viewimage.setVisibility(View.VISIBLE);
                holder.viewcover.setVisibility(View.VISIBLE);
                holder.btnplay.setVisibility(View.VISIBLE);
                holder.btnplay.setOnClickListener(new OnItemButtonClickListener("btnplay", position));
                break;
        }

        // The image click listener and the image load happen for every type, including text.
        holder.viewimage.setOnClickListener(new OnItemButtonClickListener("viewimage", position));
        try {
            // The overload that takes a listener is used only when setImageLoadingListener has
            // supplied one.
            if(mImageLoadingListener == null) {
                ImageLoader.getInstance().displayImage(item.getIlustri(), holder.viewimage, mDisplayImageOptions);
            }
            else {
                ImageLoader.getInstance().displayImage(item.getIlustri(), holder.viewimage, mDisplayImageOptions, mImageLoadingListener);
            }
        }
        catch (Exception ex) {
            Logggz.printStackTrace(ex);
        }
    }

    /**
     * Both the image and the play button arrive here with the same position, so only the item's
     * type decides what happens; text and photo items do nothing.
     */
    @Override
    protected void onItemButtonClick(int position, View view) {
        DisplayItem item = getItemX(position);

        switch(item.getDisplayTypeId()) {
            case DisplayItem.TYPE_VOICE:
                // The voice player gets its image and media URLs through the static
                // GlobalCurrentData setters and not through intent extras.
                GlobalCurrentData.setImageUrl(item.getIlustri());
                GlobalCurrentData.setMediaUrl(item.getContent());

                IntentCommon.startReOrderToFront(getContext(), VoicePlayActivity.class);
                break;
            case DisplayItem.TYPE_VIDEO:
                // The static duration is reset to 0 each time a video is launched.
                mVideoDuration = 0;
                Intent intent = new Intent();
                intent.setClass(getContext(), VideoPlayProActivity.class);
                intent.putExtra("args_video_websvr_url", item.getContent());
                getContext().startActivity(intent);
                break;
        }
    }

    /**
     * Applies only to binds after this call; rows already bound keep their earlier load call.
     */
    public void setImageLoadingListener(ImageLoadingListener l) {
        mImageLoadingListener = l;
    }

}
