/*
 * Binds DisplayItem rows of a horizontal list to a reused layout that holds a scrolling text area,
 * an image, a cover image and a play button, and turns taps into screen launches. getHolder looks
 * up the views once for each inflated row. setHolderView first hides every optional view, then
 * shows the ones the item's type needs and attaches click listeners that carry the row position.
 * onItemButtonClick reads the item back by position and hands its URLs, or the whole list, to the
 * next screen through GlobalCurrentData or an Intent extra.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.VideoPlayProActivity;
import com.obsazo.ui.VoicePlayActivity;
import com.obsazo.ui.activity.GalleryActivity;
import com.obsazo.ui.model.DisplayItem;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.IntentCommon;

public class DisplayHorizontalListViewAdapter extends BaseListAdapter<DisplayHorizontalListViewAdapter.Holder, DisplayItem>
{
    public static class Holder
    {
        ScrollView viewscroll;
        TextView viewtext;
        RecyclingImageView viewimage;
        ImageView viewcover;
        Button btnplay;
    }
    
    /**
     * Built once in the constructor; if building it throws, the field stays null and every loadUrl
     * call receives null options.
     */
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoadingListener mImageLoadingListener;
    
    public DisplayHorizontalListViewAdapter(Activity activity, int itemlayout)
    {
        super(activity, itemlayout);
        try
        {
            ImageLoaderOptionsHelper helper = new ImageLoaderOptionsHelper(getContext());
            mDisplayImageOptions = helper.getOptionsHorizontalListView();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    @Override
    protected Holder getHolder(View view)
    {
        Holder holder = new Holder();
        
        holder.viewscroll = (ScrollView) view.findViewById(R.id.display_scroll);
        holder.viewtext = (TextView) view.findViewById(R.id.display_text);
        holder.viewimage = (RecyclingImageView) view.findViewById(R.id.display_image);
        // The cover is looked up as a RecyclingImageView but kept in the plain ImageView field,
        // since only its visibility is changed.
        holder.viewcover = (RecyclingImageView) view.findViewById(R.id.display_cover);
        holder.btnplay = (Button) view.findViewById(R.id.display_play);
        
        return holder;
    }
    
    @Override
    protected void setHolderView(int position, Holder holder, DisplayItem item)
    {
        // Rows are reused, so all optional views are hidden first; without this, a text row
        // reusing an earlier video row would still show its cover and play button.
        holder.viewscroll.setVisibility(View.GONE);
        holder.viewimage.setVisibility(View.GONE);
        holder.viewcover.setVisibility(View.GONE);
        holder.btnplay.setVisibility(View.GONE);
        
        switch (item.getDisplayTypeId())
        {
            // Text items show the scroll area and the image; viewtext is not part of the reset
            // above, so only this case writes new text into it.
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
                // The play button and the image share one handler; onItemButtonClick picks the
                // action from the item's type, so both open the same player.
                holder.btnplay.setOnClickListener(new OnItemButtonClickListener("btnplay", position));
                break;
            
            case DisplayItem.TYPE_VIDEO:
                holder.viewimage.setVisibility(View.VISIBLE);
                holder.viewcover.setVisibility(View.VISIBLE);
                holder.btnplay.setVisibility(View.VISIBLE);
                holder.btnplay.setOnClickListener(new OnItemButtonClickListener("btnplay", position));
                break;
        }
        
        // Every type gets an image click listener, including text items; their type has no case in
        // onItemButtonClick, so tapping them does nothing.
        holder.viewimage.setOnClickListener(new OnItemButtonClickListener("viewimage", position));
        
        try
        {
            // getIlustri supplies the image URL for every type; a load failure is only printed, so
            // the row stays bound.
            holder.viewimage.loadUrl(item.getIlustri(), mDisplayImageOptions);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onItemButtonClick(int position, View v)
    {
        DisplayItem item = getItemX(position);
        
        switch (item.getDisplayTypeId())
        {
            case DisplayItem.TYPE_PHOTO:
                // The gallery gets the full item list and the tapped index through
                // GlobalCurrentData, so both are stored before the activity is started.
                GlobalCurrentData.setDisplayItems(getItemList());
                GlobalCurrentData.setDisplayItemsPosition(position);
                IntentCommon.startReOrderToFront(getContext(), GalleryActivity.class);
                break;
            
            case DisplayItem.TYPE_VOICE:
                // For voice items getContent holds the media URL rather than text; both URLs go
                // through GlobalCurrentData before VoicePlayActivity starts.
                GlobalCurrentData.setImageUrl(item.getIlustri());
                GlobalCurrentData.setMediaUrl(item.getContent());
                IntentCommon.startReOrderToFront(getContext(), VoicePlayActivity.class);
                break;
            
            case DisplayItem.TYPE_VIDEO:
                // Resets the static duration field on DisplayAdapter to zero before each new
                // video, then passes the video URL, again taken from getContent, as an Intent
                // extra instead of global state.
                DisplayAdapter.mVideoDuration = 0;
                Intent intent = new Intent();
                intent.setClass(getContext(), VideoPlayProActivity.class);
                intent.putExtra("args_video_websvr_url", item.getContent());
                getContext().startActivity(intent);
                break;
        }
    }
    
    public void setImageLoadingListener(ImageLoadingListener mImageLoadingListener)
    {
        this.mImageLoadingListener = mImageLoadingListener;
    }
    
    public static int mVideoDuration;
}
