/*
 * Binds wish items to rows showing a summary, a like count and a like checkbox, and handles taps
 * on that checkbox. A tap first checks login. If the check passes, the item's like state changes
 * locally, the list is re-sorted by like count and redrawn at once, and DiggWishAsyncTask sends
 * the like to the server. If it fails, the checkbox is set back.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obsazo.AnalysisHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.WishItem;
import com.obsazo.ui.model.WishItemLikeCountComparator;
import com.obsazo.widget.DialogHelper;

import java.util.Collections;

import mobi.melviria.common.app.RefreshAsyncTask;
import mobi.melviria.common.app.ToastShow;

public class WishAdapter extends BaseListAdapter<WishAdapter.Holder, WishItem> {

    /**
     * Shared comparator used to re-sort the item list after each like toggle.
     */
    private WishItemLikeCountComparator mWillItemLikeCountComparator = new WishItemLikeCountComparator();

    public WishAdapter(Activity context, int itemLayoutId) {
        super(context, itemLayoutId);
    }

    public WishAdapter(Fragment fragment, int itemLayoutId) {
        super(fragment, itemLayoutId);
    }

    public class Holder {
        View $all;

        TextView name;

        TextView likecount;

        CheckBox likestate;
    }

    @Override
    protected Holder getHolder(View view) {
        Holder holder = new Holder();
        holder.$all = view;
        holder.name = (TextView) view.findViewById(R.id.wish_item_name);
        holder.likecount = (TextView) view.findViewById(R.id.wish_item_likecount);
        holder.likestate = (CheckBox) view.findViewById(R.id.wish_item_likestate);
        return holder;
    }

    @Override
    protected void setHolderView(final int position, Holder holder, WishItem item) {
        // Positions 0, 1 and 2 get a fake-bold name and later positions plain text; the flag is
        // set both ways because row views are reused.
        holder.name.getPaint().setFakeBoldText(position < 3);
        holder.name.setText("" + item.summary);
        holder.likecount.setText(item.likeCount
                + getContext().getString(R.string.suffix_wishadapter_liek_count));
        // Counts of 100 or more get a highlight color and lower counts get grey; both branches set
        // a color so a reused row never keeps the previous item's color.
        if (item.likeCount >= 100) {
            holder.likecount.setTextColor(Color.parseColor("#ECA50D"));
        } else {
            holder.likecount.setTextColor(Color.parseColor("#999999"));
        }
        holder.likestate.setChecked(item.like());

        holder.$all.setOnClickListener(new OnItemButtonClickListener("item", position));
        holder.name.setOnClickListener(new OnItemButtonClickListener("name", position));
        holder.likecount.setOnClickListener(new OnItemButtonClickListener("likecount", position));
        holder.likestate.setOnClickListener(new OnItemButtonClickListener(position));
    }

    @Override
    protected void onItemButtonClick(int position, View view) {
        WishItem item = this.getItemX(position);
        switch (view.getId()) {
        case R.id.wish_item_likestate: {
            AnalysisHelper.onEventItemButtonClick(this, "likestate", position, new String[][] { { "likestate", item.like() + "" } });
            CheckBox cbox = (CheckBox) view;
            // The checkbox has already toggled itself when this runs, so isChecked() is the newly
            // requested state.
            if (UserCommon.isLoggedForword(this.getActivity(), this.getFragment())) {
                item.like(cbox.isChecked());
                // Sorting and notifying before the request returns moves the row right away.
                Collections.sort(getItemList(), this.mWillItemLikeCountComparator);
                notifyDataSetChanged();
                new DiggWishAsyncTask(item, cbox.isChecked()).execute();
            } else {
                // Undoes the checkbox's own toggle so the view again matches the unchanged item.
                cbox.setChecked(!cbox.isChecked());
            }
        }
            break;

        }
    }

    /**
     * Sends one like or unlike for one wish off the main thread. The item and the wanted state are
     * captured at construction, so each toggle starts its own task.
     */
    private class DiggWishAsyncTask extends AsyncTask<String, Integer, String> {

        WishItem mWishItem;

        boolean mIsLike;

        public DiggWishAsyncTask(WishItem item, boolean isLike) {
            this.mWishItem = item;
            this.mIsLike = isLike;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            return RequestHelper.getDiggWish(getActivity(), mWishItem.id, mIsLike);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JsonResult jResult = new JsonResult(result);
                if (jResult.isSuccess(getActivity())) {
                    // The local list already reflects the change; on success the adapter is handed
                    // to a RefreshAsyncTask with 300 as its argument.
                    new RefreshAsyncTask(WishAdapter.this).execute(300);
                } else {
                    DialogHelper.showDialog(getActivity(), jResult.getMessage());
                }
            } catch (Exception e) {
                // Parse errors are reported through ToastShow instead of propagating.
                ToastShow.printStackTrace(getActivity(), e);
            }
        }

    }

}
