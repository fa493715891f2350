/*
 * Shows the playend part of each HomeItem as a tappable card with a name, an optional count and a
 * background image. The constructor computes the image size once from the screen width, picking a
 * three-across size or a full-width size depending on the row layout passed in. setHolderView
 * applies that height to every row. A tap is routed by the item's event type either to a web page
 * or to the programme details screen.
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
import com.obsazo.ui.model.HomeLiveendItem;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.StringUtil;

public class HomeLiveendAdapter extends BaseListAdapter<HomeLiveendAdapter.Holder, HomeItem>
{
    public static class Holder
    {
        View root;
        RecyclingImageView back;
        TextView name;
        TextView number;
    }
    
    private DisplayImageOptions mDisplayImageOptions;
    private int mMainIconW;
    private int mMainIconH;
    
    public HomeLiveendAdapter(Activity activity, int itemlayout)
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
        
        // Sized for three per row with eight margins in total; for example, a 1080 px screen and a
        // 12 px margin give (1080 - 96) / 3 = 328 px wide and 328 * 3 / 4 = 246 px high.
        if (itemlayout == R.layout.xyh_listitem_homeliveenditem)
        {
            DisplayHelper optdh = new DisplayHelper(activity);
            int living_adapter_margin = activity.getResources().getDimensionPixelSize(R.dimen.living_adapter_margin);
            int optimal = (optdh.getWidthPixels() - 8 * living_adapter_margin) / 3;
            mMainIconW = optimal;
            mMainIconH = optimal * 3 / 4;
        }
        else
        {
            // Any other layout gets the full width minus one margin per side; for example, 1080 px
            // with a 24 px margin gives 1032 px wide and 774 px high, keeping 4:3. Integer
            // division truncates both results.
            DisplayHelper optdh = new DisplayHelper(getContext());
            int margin = activity.getResources().getDimensionPixelSize(R.dimen.livend_activity_adapter_margin_y);
            int optimal = (optdh.getWidthPixels() - 2 * margin) / 1;
            mMainIconW = optimal;
            mMainIconH = optimal * 3 / 4;
        }
    }
    
    @Override
    protected Holder getHolder(View view)
    {
        Holder holder = new Holder();
        
        holder.root = view;
        holder.back = (RecyclingImageView) view.findViewById(R.id.xyh_listitem_homeliveenditem_back);
        holder.name = (TextView) view.findViewById(R.id.xyh_listitem_homeliveenditem_name);
        holder.number = (TextView) view.findViewById(R.id.xyh_listitem_homeliveenditem_number);
        
        return holder;
    }
    
    @Override
    protected void setHolderView(int position, Holder holder, HomeItem item)
    {
        HomeLiveendItem playend = item.getPlayend();
        
        TextViewUtil.setText(holder.name, playend.getName());
        
        // A zero or negative count hides the field instead of showing "0" with the suffix.
        if (playend.getNumber() > 0)
        {
            TextViewUtil.setTextForSuffix(holder.number,
                "" + playend.getNumber(),
                R.string.xyh_suffix_listitem_homeliveenditem_number);
            holder.number.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.number.setVisibility(View.GONE);
        }
        
        if (!StringUtil.isNullOrWhiteSpace(playend.getImgurl()))
        {
            try
            {
                // Only the height is fixed, from mMainIconH; the width is set to wrap content
                // here.
                holder.back.loadUrl(playend.getImgurl(), mDisplayImageOptions);
                ViewGroup.LayoutParams params = holder.back.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = mMainIconH;
                holder.back.setLayoutParams(params);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // A blank URL clears the drawable, so a reused row does not keep the previous item's
            // image.
            holder.back.setImageDrawable(null);
        }
        
        // The whole card is the click target, and this position is what onItemButtonClick later
        // receives.
        holder.root.setOnClickListener(new OnItemButtonClickListener("item", position));
    }
    
    @Override
    protected void onItemButtonClick(int position, View v)
    {
        HomeItem homeitem = getItemX(position);
        HomeLiveendItem playend = homeitem.getPlayend();
        
        // Event type -1 opens playend's URL in a web page and 11 opens programme details; any
        // other value matches no case, and the tap does nothing.
        switch (playend.getEventType())
        {
            case -1:
                BaseWebPageActivity.startWebPageActivity(getActivity(), playend.getUrl(), null, null);
                break;
            
            case 11:
                AnalysisHelper.onEvent(getContext(), HomeLiveendAdapter.class, "click_liveend_init");
                IntentCommon.startForResult(getActivity(), ProgrammeDetailsActivity.class, 0);
                // The programme id comes from the outer HomeItem, not from playend, and is stored
                // after the details activity has been requested.
                GlobalCurrentData.setProgrammeId(homeitem.getId());
                break;
        }
    }
}
