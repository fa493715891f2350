/*
 * Lays the cards of a HomeLivepreAdapter out two per row by wrapping it: this adapter's own list
 * holds only empty HomeItem placeholders, one per row, while the real items live in the inner
 * adapter. Data changes must go through itemListClear and itemListAddAll so the two lists stay in
 * step. setHolderView then asks the inner adapter for positions 2i and 2i+1 and puts the resulting
 * views in the row's two columns.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.obsazo.android.R;
import com.obsazo.ui.model.HomeItem;

import java.util.Collection;

import mobi.melviria.common.util.MathUtil;

/**
 * Shows the items of a {@link HomeLivepreAdapter} two per row.
 */
public class HomeLivepreClumn2Adapter extends BaseListAdapter<HomeLivepreClumn2Adapter.Holder, HomeItem>
{
    
    public static class Holder
    {
        View root;
        LinearLayout clumn0;
        LinearLayout clumn1;
    }
    
    private HomeLivepreAdapter mHomeLivepreAdapter;
    
    public HomeLivepreClumn2Adapter(Activity activity, HomeLivepreAdapter homeLivepreAdapter, int itemlayout)
    {
        super(activity, itemlayout);
        mHomeLivepreAdapter = homeLivepreAdapter;
    }
    
    @Override
    protected Holder getHolder(View view)
    {
        Holder holder = new Holder();
        holder.root = view;
        holder.clumn0 = (LinearLayout) view.findViewById(R.id.xyh_listitem_homelivepre_c2_item_clumn0);
        holder.clumn1 = (LinearLayout) view.findViewById(R.id.xyh_listitem_homelivepre_c2_item_clumn1);
        return holder;
    }
    
    @Override
    protected void setHolderView(int listPosition, Holder holder, HomeItem itemX)
    {
        // An existing child is passed back as convertView so the inner adapter rebinds it in
        // place; the returned view is not re-added, which relies on the inner adapter reusing the
        // view it is given. Only an empty column gets a newly added view.
        View convertView = null;
        if (holder.clumn0.getChildCount() > 0)
        {
            convertView = holder.clumn0.getChildAt(0);
            mHomeLivepreAdapter.getView(listPosition * 2, convertView, null);
        }
        else
        {
            holder.clumn0.addView(mHomeLivepreAdapter.getView(listPosition * 2, convertView, null));
        }
        convertView = null;
        // With an odd count the last row has no partner; for example, five items make rows 0 to 2,
        // and row 2 shows item 4 with the right column emptied.
        if (listPosition * 2 + 1 < mHomeLivepreAdapter.getCount())
        {
            if (holder.clumn1.getChildCount() > 0)
            {
                convertView = holder.clumn1.getChildAt(0);
                mHomeLivepreAdapter.getView(listPosition * 2 + 1, convertView, null);
            }
            else
            {
                holder.clumn1.addView(mHomeLivepreAdapter.getView(listPosition * 2 + 1, convertView, null));
            }
        }
        else
        {
            // Removing the child also drops the reusable view, so a later row with two items adds
            // a fresh one.
            holder.clumn1.removeAllViews();
        }
    }
    
    @Override
    public void itemListClear()
    {
        // Both lists are cleared together, so no placeholder row is left pointing past the inner
        // items.
        mHomeLivepreAdapter.itemListClear();
        getItemList().clear();
    }
    
    @SuppressWarnings("rawtypes")
    @Override
    public void itemListAddAll(Collection collection)
    {
        mHomeLivepreAdapter.itemListAddAll(collection);
        // one placeholder row per two items of the inner adapter
        int size = MathUtil.chouti(mHomeLivepreAdapter.getCount(), 2);
        // Subtracting the rows already present makes repeated calls append only the shortfall; a
        // zero or negative result adds nothing.
        size -= getItemList().size();
        for (int i = 0; i < size; i++)
        {
            getItemList().add(new HomeItem());
        }
    }
    
    @Override
    protected void onItemButtonClick(int position, View v)
    {
    }
}
