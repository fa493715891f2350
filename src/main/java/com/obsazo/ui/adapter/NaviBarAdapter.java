/*
 * Builds the navigation drawer list and binds each NaviBarItem row. changeItemListForUserType
 * empties the list returned by getItemList and refills it in place with either the star items or
 * the fan items, and the fan set depends on the logged-in user's canLive. The constructor always
 * starts with the fan set, and showCurrentUserNaviBar rebuilds the list for the current login and
 * redraws it. setHolderView marks the first row, shows a stamina count on the LiveStaminaActivity
 * row and attaches tagged click listeners. onItemButtonClick forwards a tapped position to an
 * AdapterView.OnItemClickListener that is set from outside.
 */
package com.obsazo.ui.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.ui.activity.LiveStaminaActivity;
import com.obsazo.live.ui.activity.MyAttentionActivity;
import com.obsazo.live.ui.activity.StarPageActivity;
import com.obsazo.ui.fragment.ApplyFragment;
import com.obsazo.ui.fragment.FollowersFragment;
import com.obsazo.ui.fragment.HomeFragment;
import com.obsazo.ui.fragment.NewsFragment;
import com.obsazo.ui.fragment.OrderFragment;
import com.obsazo.ui.fragment.StardFragment;
import com.obsazo.ui.fragment.WishUstarFragment;
import com.obsazo.ui.model.NaviBarItem;
import com.obsazo.ui.model.UserItem;

import java.util.List;

public class NaviBarAdapter extends BaseListAdapter<NaviBarAdapter.Holder, NaviBarItem> {

    /**
     * Cached child views of one row; $all is the row root itself.
     */
    public static class Holder {
        View $all;
        TextView text;
        TextView tv_select;
        TextView tv_crystalNum;
    }

    /**
     * The same list object that getItemList returns, kept so that setHolderView can read actionCls
     * by position.
     */
    private List<NaviBarItem> lstItem;

    /* 水晶的数量 */
    private int stamina = 0;

    private UserItem mUserItem;

    public NaviBarAdapter(Fragment fragment, int itemLayoutId) {
        super(fragment, itemLayoutId);
        changeItemListForUserType(false);
    }

    /**
     * Reads the star login state at the time of the call, so call it after login or logout to swap
     * the item set; notifyDataSetChanged is needed because the list changed in place.
     */
    public void showCurrentUserNaviBar() {
        changeItemListForUserType(UserCommon.isStarLogged());
        this.notifyDataSetChanged();

    }

    private void changeItemListForUserType(boolean isStar) {
        // The list is cleared and refilled in place rather than replaced, so anything that already
        // holds getItemList's result sees the new items.
        List<NaviBarItem> lstItem = getItemList();
        this.lstItem = lstItem;
        lstItem.clear();
        // Star users get three items: star home, followers and untreated orders, each with its own
        // icon.
        if (isStar) {
            lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_myhome, R.string.title_starhome, StardFragment.class));
            lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_mypeople, R.string.title_followers, FollowersFragment.class));
            lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_myorders, R.string.navi_item_untreated, OrderFragment.class));
        } else {
            // With no login or canLive at or below 0, there are six items ending with apply.
            // Otherwise there are five, with my page in place of attention and apply.
            if (GlobalCurrentData.getLogin() == null || GlobalCurrentData.getLogin().canLive <= 0) {
                lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_myhome, R.string.navi_item_fanshome, HomeFragment.class));
                lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_myhome, R.string.navi_item_havewish, WishUstarFragment.class));
                lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_myhome, R.string.navi_item_crystal, LiveStaminaActivity.class));
                lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_mymessage, R.string.navi_item_news, NewsFragment.class));
                lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_myhome, R.string.navi_item_myattention, MyAttentionActivity.class));
                lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_myhome, R.string.navi_item_apply, ApplyFragment.class));
            } else {
                lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_myhome, R.string.navi_item_fanshome, HomeFragment.class));
                lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_myhome, R.string.navi_item_havewish, WishUstarFragment.class));
                lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_myhome, R.string.navi_item_mypage, StarPageActivity.class));
                lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_mymessage, R.string.navi_item_news, NewsFragment.class));
                lstItem.add(new NaviBarItem(R.drawable.ic_navi_item_myhome, R.string.navi_item_crystal, LiveStaminaActivity.class));
            }
        }
    }

    @Override
    protected Holder getHolder(View v) {
        Holder holder = new Holder();
        holder.$all = v;
        holder.text = (TextView) v.findViewById(R.id.navi_item_name);
        holder.tv_select = (TextView) v.findViewById(R.id.tv_select);
        holder.tv_crystalNum = (TextView) v.findViewById(R.id.tv_crystalNum);

        return holder;
    }

    @Override
    protected void setHolderView(int position, final Holder holder, NaviBarItem item) {
        holder.text.setText(item.naviResId);
        // Only row 0 shows tv_select; every other row hides it so that a reused view does not keep
        // it.
        if (position == 0) {
            holder.tv_select.setVisibility(View.VISIBLE);
        } else {
            holder.tv_select.setVisibility(View.GONE);
        }
        // The crystal row is matched by actionCls, so it is found both third in the six-item set
        // and fifth in the five-item set; the star set has no crystal row. The count comes from
        // the login's stamina when logged in, and is 0 otherwise.
        if (lstItem.get(position).actionCls.equals(LiveStaminaActivity.class)) {
            holder.tv_crystalNum.setVisibility(View.VISIBLE);
            if (UserCommon.isLogged()) {
                holder.tv_crystalNum.setText(GlobalCurrentData.getLogin().getStamina() + "");
            } else {
                holder.tv_crystalNum.setText("0");
            }
        } else {
            holder.tv_crystalNum.setVisibility(View.GONE);
        }

        // Both the whole row and its text get listeners, tagged item and text, and each carries
        // this row's position.
        holder.$all.setOnClickListener(new OnItemButtonClickListener("item", position));
        holder.text.setOnClickListener(new OnItemButtonClickListener("text", position));
    }

    @Override
    protected void onItemButtonClick(int position, View v) {
        // Forwards with a null AdapterView and id 0, so the receiver can rely only on position and
        // the tapped view; a tap is dropped when no listener is set.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null, v, position, 0);
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }
}
