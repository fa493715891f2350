/*
 * Draws a leaderboard row by row, with a rank badge, score, nickname and avatar, and highlights
 * the logged-in user's own row with how far their rank moved. init reads the current login and the
 * two avatar image options once, at construction. setHolderView applies default colors and fonts
 * first, then overrides them for ranks 1 to 3 and for the user's own row. The isFlowers flag
 * switches the plain-row and rank-number backgrounds to an alternate set, and onItemButtonClick
 * does nothing.
 */
package com.obsazo.live.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.live.ui.model.Ranking;
import com.obsazo.ui.adapter.BaseListAdapter;
import com.obsazo.ui.model.UserItem;

import mobi.melviria.common.app.TypefaceHelper;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

/**
 * 排行榜列表
 *
 */
public class RankingAdapter extends BaseListAdapter<RankingAdapter.Holder, Ranking> {

    /**
     * Holds the view references that getHolder finds once per row view; each bind reuses them.
     */
    public class Holder {
        View root;
        RelativeLayout layout;
        TextView ranking;
        TextView ranking_diff;
        TextView integral;
        TextView usernick;
        RecyclingImageView userhead;
    }

    /**
     * A snapshot of the login taken in init, so a later login change is not seen by this adapter.
     */
    private UserItem mUserItem;
    /**
     * These options are chosen per item: M when getUserGender() is true, F when it is false.
     */
    private DisplayImageOptions mDisplayImageOptionsM;
    private DisplayImageOptions mDisplayImageOptionsF;

    /**
     * Stays false unless the three-argument constructor sets it.
     */
    private boolean mIsFlowers;

    private int mTextRankingNoTop3 = Color.parseColor("#d3bff9");
    private int mTextColorNoTop3 = Color.parseColor("#d3bff9");

    private int mTextMineRanking = Color.parseColor("#301071");
    private int mTextMineNickname = Color.parseColor("#f4ef93");
    private int mTextMineIntegral = Color.parseColor("#fffa9f");

    public RankingAdapter(Activity context, int itemLayoutId) {
        super(context, itemLayoutId);
        init();
    }

    public RankingAdapter(Activity context, int itemLayoutId, boolean isFlowers) {
        super(context, itemLayoutId);
        mIsFlowers = isFlowers;
        init();
    }

    private void init() {
        try {
            mUserItem = GlobalCurrentData.getLogin();
            mDisplayImageOptionsM = ImageLoaderOptionsHelper.getOptionsHead024dp(true);
            mDisplayImageOptionsF = ImageLoaderOptionsHelper.getOptionsHead024dp(false);
        } catch (Exception ex) {
            Logggz.printStackTrace(ex);
        }
    }

    @Override
    protected Holder getHolder(View v) {
        Holder holder = new Holder();
        holder.root = v;
        holder.layout = (RelativeLayout) v.findViewById(R.id.live_listitem_ranking_layout);
        holder.ranking = (TextView) v.findViewById(R.id.live_listitem_ranking_ranking);
        holder.ranking_diff = (TextView) v.findViewById(R.id.live_listitem_ranking_ranking_diff);
        holder.integral = (TextView) v.findViewById(R.id.live_listitem_ranking_integral);
        holder.usernick = (TextView) v.findViewById(R.id.live_listitem_ranking_usernick);
        holder.userhead = (RecyclingImageView) v.findViewById(R.id.live_listitem_ranking_userhead);
        return holder;
    }

    @Override
    protected void onItemButtonClick(int position, View v) {
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setHolderView(int position, Holder holder, Ranking item) {
        // Defaults come first and the branches below override them, so each field is set on every
        // bind and nothing from the previous item carries over.
        holder.ranking.setTextColor(mTextRankingNoTop3);
        holder.integral.setTextColor(mTextColorNoTop3);
        holder.usernick.setTextColor(mTextColorNoTop3);
        holder.ranking_diff.setTypeface(TypefaceHelper.getTypefaceDoctorSoosLight());
        holder.ranking_diff.getPaint().setFakeBoldText(true);
        holder.ranking.setTypeface(TypefaceHelper.getTypefaceDoctorSoosLight());
        holder.ranking.getPaint().setFakeBoldText(true);
        holder.integral.setTypeface(TypefaceHelper.getTypefaceDoctorSoosLight());
        holder.integral.getPaint().setFakeBoldText(true);
        holder.integral.setText(item.getIntegral() + "");
        holder.usernick.setText(item.getUsernick() + "");
        try {
            // The gender-matching default avatar shows first and stays in place when getUserhead
            // is null, empty or whitespace.
            holder.userhead.setImageResource(item.getUserGender() ? R.drawable.df_head48_m
                    : R.drawable.df_head48_f);
            if (!StringUtil.isNullOrWhiteSpace(item.getUserhead())) {
                holder.userhead.loadUrl(item.getUserhead(), item.getUserGender() ? mDisplayImageOptionsM
                        : mDisplayImageOptionsF);
            }
        } catch (Exception ex) {
            Logggz.printStackTrace(ex);
        }

        // This is the plain row background; the user's own row replaces it further down.
        if (!mIsFlowers) {
            holder.layout.setBackgroundResource(R.drawable.bg_scorelist_tr_normal);
        } else {
            holder.layout.setBackgroundResource(R.drawable.live_ending_floweerlist_tr);
        }

        // Ranks 1 to 3 show an image badge with no number. Any other value, including 0 or a
        // negative one, shows its number on the normal or flower badge.
        switch (item.getRanking()) {
            case 1:
                holder.ranking.setText("");
                holder.ranking.setBackgroundResource(R.drawable.live_bg_scorelist_ranknum1);
                break;
            case 2:
                holder.ranking.setText("");
                holder.ranking.setBackgroundResource(R.drawable.live_bg_scorelist_ranknum2);
                break;
            case 3:
                holder.ranking.setText("");
                holder.ranking.setBackgroundResource(R.drawable.live_bg_scorelist_ranknum3);
                break;
            default:
                holder.ranking.setText(item.getRanking() + "");
                if (!mIsFlowers) {
                    holder.ranking.setBackgroundResource(R.drawable.live_bg_scorelist_ranknum_normal);
                } else {
                    holder.ranking.setBackgroundResource(R.drawable.live_ending_flowerlist_ranknum);
                }
                break;
        }

        // The user's own row is matched by user id; with no login, mUserItem is null and no row is
        // highlighted.
        if (mUserItem != null && mUserItem.id == item.getUser_id()) {
            holder.integral.setTextColor(mTextMineIntegral);
            holder.usernick.setTextColor(mTextMineNickname);
            holder.ranking.setTextColor(mTextMineRanking);
            holder.layout.setBackgroundResource(R.drawable.live_bg_scorelist_tr_mine);
            // The user keeps a top-three badge; from rank 4 on, the number badge is swapped for
            // the highlighted one.
            if (item.getRanking() > 3) {
                holder.ranking.setTextColor(mTextMineRanking);
                holder.ranking.setBackgroundResource(R.drawable.live_bg_scorelist_ranknum_mine);
            }
            // A positive diff gets the down background and a negative one gets the up background,
            // shown as its magnitude: for example, -2 shows "2" on the up badge, and 0 hides the
            // view.
            if (item.getRankingDiff() > 0) {
                holder.ranking_diff.setText(item.getRankingDiff() + "");
                holder.ranking_diff.setVisibility(View.VISIBLE);
                holder.ranking_diff.setBackgroundResource(R.drawable.live_bg_scorelist_ranknum_down);
            } else if (item.getRankingDiff() < 0) {
                holder.ranking_diff.setText((-item.getRankingDiff()) + "");
                holder.ranking_diff.setVisibility(View.VISIBLE);
                holder.ranking_diff.setBackgroundResource(R.drawable.live_bg_scorelist_ranknum_up);
            } else {
                holder.ranking_diff.setText("");
                holder.ranking_diff.setBackgroundDrawable(null);
                holder.ranking_diff.setVisibility(View.GONE);
            }
        } else {
            // Other users' rows never show a rank change, and clearing it here removes any diff
            // shown for an earlier item in this view.
            holder.ranking_diff.setText("");
            holder.ranking_diff.setBackgroundDrawable(null);
            holder.ranking_diff.setVisibility(View.GONE);
        }
    }

}
