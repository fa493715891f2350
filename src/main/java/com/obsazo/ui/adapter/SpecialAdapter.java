/*
 * Lists SpecialItem entries for a Fragment as cards with an image, a title, a summary and a play
 * date, and opens programme details for a tapped entry. getCount and getView are overridden
 * together, so an empty list still shows one placeholder view instead of nothing. The details
 * screen is started from the fragment for a result, after the entry's programme id has been stored
 * in GlobalCurrentData.
 */
package com.obsazo.ui.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.activity.ProgrammeDetailsActivity;
import com.obsazo.ui.model.SpecialItem;
import com.obsazo.widget.ListDefaultView;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.StringUtil;

public class SpecialAdapter extends BaseListAdapter<SpecialAdapter.Holder, SpecialItem>
{
    /**
     * A non-static inner class, so each holder keeps a reference to its enclosing adapter.
     */
    public class Holder
    {
        View root;
        RecyclingImageView image;
        TextView title;
        TextView summary;
        TextView playdate;
        TextView more;
    }
    
    /**
     * Stays null if building the options throws, in which case loadUrl receives null options.
     */
    private DisplayImageOptions mDisplayImageOptions;
    
    public SpecialAdapter(Fragment fragment, int itemlayout)
    {
        super(fragment, itemlayout);
        
        try
        {
            ImageLoaderOptionsHelper helper = new ImageLoaderOptionsHelper(getContext());
            
            mDisplayImageOptions = helper.getOptionsGoodsDisplay();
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
        
        holder.root = view;
        holder.image = (RecyclingImageView) view.findViewById(R.id.xyh_listitem_special_image);
        holder.title = (TextView) view.findViewById(R.id.xyh_listitem_special_title);
        holder.summary = (TextView) view.findViewById(R.id.xyh_listitem_special_summary);
        holder.playdate = (TextView) view.findViewById(R.id.xyh_listitem_special_playdate);
        holder.more = (TextView) view.findViewById(R.id.xyh_listitem_special_more);
        
        return holder;
    }
    
    @Override
    protected void setHolderView(int listposition, Holder holder, SpecialItem itemX)
    {
        
        // Only a non-blank URL triggers a load; a failed load is printed, and the text binding
        // below still runs.
        if (!StringUtil.isNullOrWhiteSpace(itemX.getImgurl()))
        {
            try
            {
                holder.image.loadUrl(itemX.getImgurl(), mDisplayImageOptions);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        TextViewUtil.setText(holder.title, itemX.getName());
        TextViewUtil.setText(holder.summary, itemX.getDetails());
        // The start time is shown exactly as the item supplies it, with no date formatting.
        TextViewUtil.setText(holder.playdate, itemX.getStarttime());
        
        holder.root.setOnClickListener(new OnItemButtonClickListener("item", listposition));
    }
    
    @Override
    protected void onItemButtonClick(int position, View v)
    {
        SpecialItem item = getItemX(position);
        // The programme id is stored first; then the event is logged and the screen is started
        // from the fragment with request code 0.
        GlobalCurrentData.setProgrammeId(item.getProgramme_id());
        
        AnalysisHelper.onEvent(getContext(), SpecialAdapter.class, "click_live_details");
        IntentCommon.startForResult(getFragment(), ProgrammeDetailsActivity.class, 0);
    }
    
    @Override
    public int getCount()
    {
        // Reports at least one row so the list asks for a view even when empty; for example, 0
        // items give 1 and 3 items give 3.
        int count = super.getCount();
        return count == 0 ? 1 : count;
    }
    
    /**
     * Checks the real count from super, not the padded one; on an empty list the base getView is
     * skipped, so no item is looked up, and each call builds a fresh ListDefaultView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // an empty list shows a single placeholder view
        return super.getCount() == 0
            ? new ListDefaultView(getContext())
            : super.getView(position, convertView, parent);
    }
}
