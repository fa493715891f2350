/*
 * Shows the playing part of each HomeItem as a card with a name, an online count and a fixed-size
 * image, sized for two per row, and turns a tap into entry to the live room. Image width and
 * height are computed once from the screen width in the constructor and applied in setHolderView.
 * On a tap, after a login check, the live id and the programme id are written to shared static
 * state in LiveCurrentData, WsReqBase and GlobalCurrentData before LiveActivity is started.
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
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.helper.LiveCurrentHelper;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.ui.model.HomeItem;
import com.obsazo.ui.model.HomeLiveingItem;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.StringUtil;

public class HomeLiveingAdapter extends BaseListAdapter<HomeLiveingAdapter.Holder, HomeItem>
{
    public static class Holder
    {
        View root;
        RecyclingImageView back;
        TextView name;
        TextView online;
    }
    
    private DisplayImageOptions mDisplayImageOptions;
    private int mMainIconW;
    private int mMainIconH;
    
    public HomeLiveingAdapter(Activity activity, int itemlayout)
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
        
        // Two columns with six margins in total; a 1080 px screen and a 12 px margin give (1080 -
        // 72) / 2 = 504 px by 504 * 3 / 4 = 378 px.
        DisplayHelper optdh = new DisplayHelper(activity);
        int living_adapter_margin = activity.getResources().getDimensionPixelSize(R.dimen.living_adapter_margin);
        int optimal = (optdh.getWidthPixels() - 6 * living_adapter_margin) / 2;
        mMainIconW = optimal;
        mMainIconH = optimal * 3 / 4;
    }
    
    @Override
    protected Holder getHolder(View view)
    {
        Holder holder = new Holder();
        
        holder.root = view;
        holder.back = (RecyclingImageView) view.findViewById(R.id.xyh_listitem_homeliveingitem_back);
        holder.name = (TextView) view.findViewById(R.id.xyh_listitem_homeliveingitem_name);
        holder.online = (TextView) view.findViewById(R.id.xyh_listitem_homeliveingitem_online);
        
        return holder;
    }
    
    @Override
    protected void setHolderView(int position, Holder holder, HomeItem item)
    {
        HomeLiveingItem playing = item.getPlaying();
        
        TextViewUtil.setText(holder.name, playing.getName());
        // The online count is always shown as a bare number, including zero, unlike
        // HomeLiveendAdapter, which hides a zero count.
        TextViewUtil.setText(holder.online, "" + playing.getOnline());
        
        if (!StringUtil.isNullOrWhiteSpace(playing.getImgurl()))
        {
            try
            {
                // Both dimensions are forced, so every card has the same size whatever the image;
                // a failed load is printed and the row stays bound.
                holder.back.loadUrl(playing.getImgurl(), mDisplayImageOptions);
                ViewGroup.LayoutParams params = holder.back.getLayoutParams();
                params.width = mMainIconW;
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
            // Clears the old drawable on a blank URL, since the row may be reused.
            holder.back.setImageDrawable(null);
        }
        
        holder.root.setOnClickListener(new OnItemButtonClickListener("item", position));
    }
    
    @Override
    protected void onItemButtonClick(int position, View v)
    {
        HomeItem homeitem = getItemX(position);
        HomeLiveingItem playing = homeitem.getPlaying();
        
        // 直播时，如未登录，需要登录才能观看
        if (!UserCommon.isLoggedForword(getActivity(), 4352)) return;
        
        // Reached only when logged in; a LiveInfo carrying only the id is published through
        // LiveCurrentData, and the same id becomes WsReqBase's current live id.
        LiveInfo liveinfo = new LiveInfo();
        liveinfo.setId(playing.getLiveid());
        LiveCurrentData.setLiveInfo(liveinfo);
        
        WsReqBase.setCurrentLiveId(liveinfo.getId());
        AnalysisHelper.onEvent(getActivity(), HomeLiveingAdapter.class, "click_liveing_init");
        GlobalCurrentData.setProgrammeId(homeitem.getId());
        // All shared state is set before LiveActivity is started with request code 0.
        IntentCommon.startForResult(getActivity(), LiveActivity.class, 0);
    }
}
