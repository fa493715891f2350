/*
 * Lists daily login rewards with one row per coin amount from the response's daycoins list. Rows
 * are numbered from 1, and their icon cycles through seven images. Rows before the login-day count
 * look claimed; the row equal to it is today's and plays an animation one second after binding;
 * later rows keep their coins and label visible. A Handler posts the animation runnable, and each
 * holder keeps its pending runnable so a recycled row cancels it before rebinding. The animation
 * listener gives today's row the highlighted look on start, then the claimed look with coins
 * hidden on end.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsazo.android.R;
import com.obsazo.net.item.RspQuerydaycoinsItem;

import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;

public class DailyFreeCoinsAdapter extends BaseListAdapter<DailyFreeCoinsAdapter.Holder, Integer> {

    public class Holder {

        View itemView;

        TextView back;

        ImageView icon;

        TextView order;

        TextView cions;

        TextView label;

        /**
         * Runnable posted for this row, or null; it is cancelled and cleared whenever the row is
         * bound again.
         */
        Runnable pending;

    }

    /**
     * Must be set through setRspQuerydaycoinsItem before rows are bound, because setHolderView
     * reads its login-day count.
     */
    private RspQuerydaycoinsItem mRspQuerydaycoinsItem;

    private int[] mIcons = new int[] {
            R.drawable.ico_power_01,
            R.drawable.ico_power_02,
            R.drawable.ico_power_03,
            R.drawable.ico_power_04,
            R.drawable.ico_power_05,
            R.drawable.ico_power_06,
            R.drawable.ico_power_07
    };

    /**
     * Created on the thread that builds the adapter, so the posted runnables run on that thread's
     * looper.
     */
    private Handler mHandler = new Handler();

    public DailyFreeCoinsAdapter(Activity activity, int itemLayoutId) {
        super(activity, itemLayoutId);
    }

    public DailyFreeCoinsAdapter(Fragment fragment, int itemLayoutId) {
        super(fragment, itemLayoutId);
    }

    public void setRspQuerydaycoinsItem(RspQuerydaycoinsItem rspQuerydaycoinsItem) {
        mRspQuerydaycoinsItem = rspQuerydaycoinsItem;
        // The response's coin amounts become the adapter's item list; the same list is kept, not
        // copied.
        setItemList(rspQuerydaycoinsItem.getDaycoins_list());
    }

    @Override
    protected Holder getHolder(View v) {
        Holder holder = new Holder();
        holder.itemView = v;
        holder.back = (TextView) v.findViewById(R.id.xyh_listitem_dailyfreecoins_back);
        holder.icon = (ImageView) v.findViewById(R.id.xyh_listitem_dailyfreecoins_icon);
        holder.order = (TextView) v.findViewById(R.id.xyh_listitem_dailyfreecoins_order);
        holder.cions = (TextView) v.findViewById(R.id.xyh_listitem_dailyfreecoins_cions);
        holder.label = (TextView) v.findViewById(R.id.xyh_listitem_dailyfreecoins_label);
        return holder;
    }

    @Override
    protected void setHolderView(int position, Holder holder, Integer item) {
        holder.order.setText(StringFormat.format(getContext(), R.string.xyh_format_listitem_dailyfreecoins_order, position + 1));
        // Icons repeat every seven rows: position 8 gives 8 % 7 = 1, the second icon.
        holder.icon.setImageResource(mIcons[position % mIcons.length]);
        holder.cions.setText("" + item);
        // A recycled row may still hold a runnable from its previous position; removing it keeps
        // that animation from running on this row's views.
        if (holder.pending != null) {
            mHandler.removeCallbacks(holder.pending);
            holder.pending = null;
        }
        int item_no = position + 1;
        // With 3 login days, rows 1 and 2 count as claimed (coins and label hidden), row 3 is
        // today's, and rows 4 and up keep coins and label visible.
        if (item_no < mRspQuerydaycoinsItem.getLogin_days()) {
            holder.order.setTextColor(Color.parseColor("#ede4ff"));
            holder.back.setBackgroundResource(R.drawable.bg_award_got);
            holder.cions.setVisibility(View.GONE);
            holder.label.setVisibility(View.GONE);
        } else {
            holder.cions.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            if (mRspQuerydaycoinsItem.getLogin_days() == item_no) {
                holder.order.setTextColor(Color.parseColor("#fcf370"));
                holder.back.setBackgroundResource(R.drawable.bg_award_can);
                holder.cions.setTextColor(Color.parseColor("#ede4ff"));
                holder.label.setTextColor(Color.parseColor("#ede4ff"));
                holder.pending = new DailyFreeCoinsRunnable(holder.back, holder.cions, holder.label);
                // Runs one second after binding; the runnable animates this row's background view.
                mHandler.postDelayed(holder.pending, 1000);
            } else {
                holder.order.setTextColor(Color.parseColor("#ede4ff"));
                holder.back.setBackgroundResource(R.drawable.bg_award_can);
                holder.cions.setTextColor(Color.parseColor("#ede4ff"));
                holder.label.setTextColor(Color.parseColor("#ede4ff"));
            }
        }
        holder.itemView.setOnClickListener(new OnItemButtonClickListener("item", position));
    }

    @Override
    protected void onItemButtonClick(int position, View v) {

    }

    /**
     * Keeps the row's views. If the row is bound again before it runs, it is cancelled.
     */
    private class DailyFreeCoinsRunnable implements Runnable {

        private TextView back;

        private TextView cions;

        private TextView label;

        public DailyFreeCoinsRunnable(TextView back, TextView cions, TextView label) {
            this.back = back;

            this.cions = cions;
            this.label = label;
        }

        @Override
        public void run() {
            // Loaded fresh on every run, so each animated row gets its own animation and listener.
            Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dailyfreecoins_repeat);
            mAnimation.setAnimationListener(new DailyFreeCoinsAnimationListener(back, cions, label));
            back.startAnimation(mAnimation);
        }

    }

    /**
     * Holds the same three views as the runnable: on start it shows the today background with dark
     * text; on end it marks the row as claimed by hiding coins and label.
     */
    private class DailyFreeCoinsAnimationListener implements Animation.AnimationListener {

        private TextView back;

        private TextView cions;

        private TextView label;

        public DailyFreeCoinsAnimationListener(TextView back, TextView cions, TextView label) {
            this.back = back;

            this.cions = cions;
            this.label = label;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            try {
                // Only back is null-checked here; a failure from the other two views is caught and
                // logged.
                if (back != null) {
                    back.setBackgroundResource(R.drawable.bg_award_today);
                    cions.setTextColor(Color.parseColor("#464646"));
                    label.setTextColor(Color.parseColor("#464646"));
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                if (back != null)back.setBackgroundResource(R.drawable.bg_award_got);
                if (cions != null)cions.setVisibility(View.GONE);
                if (label != null)label.setVisibility(View.GONE);
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }

    }

}
