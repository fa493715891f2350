/*
 * Shows the playpre part of each HomeItem as a card with a name, a status line built from the
 * scheduled play time, and an image, falling back to a default drawable when there is no URL.
 * Sizes are fixed in the constructor from the screen width. A tap goes, by event type, to a web
 * page or to the programme details screen. HomeLivepreClumn2Adapter calls this adapter's getView
 * to fill its two columns.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.BaseWebPageActivity;
import com.obsazo.ui.activity.ProgrammeDetailsActivity;
import com.obsazo.ui.model.HomeItem;
import com.obsazo.ui.model.HomeLivepreItem;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.DateTimeFormat;
import mobi.melviria.common.util.StringFormat;
import mobi.melviria.common.util.StringUtil;

public class HomeLivepreAdapter extends BaseListAdapter<HomeLivepreAdapter.Holder, HomeItem>
{
    public static class Holder
    {
        View root;
        RecyclingImageView back;
        TextView name;
        TextView status;
    }
    
    private DisplayImageOptions mDisplayImageOptions;
    private int mMainIconW;
    private int mMainIconH;
    
    public HomeLivepreAdapter(Activity activity, int itemlayout)
    {
        super(activity, itemlayout);
        try
        {
            ImageLoaderOptionsHelper helper = new ImageLoaderOptionsHelper(getContext());
            mDisplayImageOptions = helper.getOptionsGoodsDisplay();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        DisplayHelper optdh = new DisplayHelper(activity);
        int living_adapter_margin = activity.getResources().getDimensionPixelSize(R.dimen.living_adapter_margin);
        // Same two-column sizing as HomeLiveingAdapter: (width - 6 margins) / 2, with a height
        // three quarters of that, for example 504 by 378 px on a 1080 px screen with 12 px
        // margins.
        int optimal = (optdh.getWidthPixels() - 6 * living_adapter_margin) / 2;
        mMainIconW = optimal;
        mMainIconH = optimal * 3 / 4;
    }
    
    @Override
    protected Holder getHolder(View view)
    {
        Holder holder = new Holder();
        
        holder.root = view;
        holder.back = (RecyclingImageView) view.findViewById(R.id.xyh_listitem_homelivepreitem_back);
        holder.name = (TextView) view.findViewById(R.id.xyh_listitem_homelivepreitem_name);
        holder.status = (TextView) view.findViewById(R.id.xyh_listitem_homelivepreitem_status);
        
        return holder;
    }
    
    @Override
    protected void setHolderView(int position, Holder holder, HomeItem item)
    {
        HomeLivepreItem playpre = item.getPlaypre();
        
        TextViewUtil.setText(holder.name, playpre.getName());
        
        // getTimestampPlay is treated as seconds; multiplying by 1000L does the arithmetic in
        // long, so large values cannot overflow int before reaching the millisecond formatter.
        String playtimetext = DateTimeFormat.formatPlayTime(getContext(), item.getTimestampPlay() * 1000L);
        // The formatted play time is substituted into the status format string.
        String text = StringFormat.formatAsterisk(getActivity(),
            R.string.xyh_format_listitem_homelivepreitem_status,
            playtimetext);
        TextViewUtil.setText(holder.status, text);
        
        if (!StringUtil.isNullOrWhiteSpace(playpre.getImgurl()))
        {
            holder.back.loadUrl(playpre.getImgurl(), mDisplayImageOptions);
            ViewGroup.LayoutParams params = holder.back.getLayoutParams();
            // The image is forced to the width and height computed in the constructor.
            params.width = mMainIconW;
            params.height = mMainIconH;
            holder.back.setLayoutParams(params);
        }
        else
        {
            // A blank URL shows the default goods drawable rather than an empty view, which also
            // replaces a reused row's image.
            holder.back.setImageResource(R.drawable.df_goods_display);
        }
        
        // When this card is shown through HomeLivepreClumn2Adapter, this position is the inner
        // list index, so the tap resolves against this adapter's own items.
        holder.root.setOnClickListener(new OnItemButtonClickListener("item", position));
    }
    
    @Override
    protected void onItemButtonClick(int position, View v)
    {
        HomeItem homeitem = getItemX(position);
        HomeLivepreItem playpre = homeitem.getPlaypre();
        
        // Same dispatch as HomeLiveendAdapter: -1 opens the web URL, 11 logs the event and opens
        // programme details, and anything else is ignored.
        switch (playpre.getEventType())
        {
            case -1:
                BaseWebPageActivity.startWebPageActivity(getActivity(), playpre.getUrl(), null, null);
                break;
            
            case 11:
                
                AnalysisHelper.onEvent(getContext(), HomeLivepreAdapter.class, "click_livepre_init");
                IntentCommon.startForResult(getActivity(), ProgrammeDetailsActivity.class, 0);
                // The programme id is taken from the HomeItem and set after the activity is
                // requested.
                GlobalCurrentData.setProgrammeId(homeitem.getId());
                break;
        }
    }
}
