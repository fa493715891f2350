/*
 * Base for list adapters that keep their items in one list, inflate every row from one layout id
 * and cache a holder in the row's tag. getView builds the holder through the subclass's getHolder
 * for a new row, or reads it back from a recycled row's tag. It then passes position, holder and
 * item to setHolderView. OnItemButtonClickListener, attached by subclasses, records an analytics
 * event when it has a button name and forwards the click to onItemButtonClick.
 * setListViewScrollState holds data refreshes back while the list scrolls.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obsazo.AnalysisHelper;
import com.obsazo.widget.ListDefaultView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mobi.melviria.common.util.Logggz;

public abstract class BaseListAdapter<Holder, Item> extends BaseAdapter {

    protected int mItemLayoutId;

    private Activity mActivity;

    private Fragment mFragment;

    private Context mContext;

    private LayoutInflater mInflater;

    private PagerAdapter mPagerAdapter;

    /**
     * Set only through setListViewScrollState; while it is true, the refreshes flagged below wait
     * until scrolling stops.
     */
    private boolean mListViewStateIsScrolling;

    /**
     * Pending-refresh flag consumed in setListViewScrollState, where it is checked before
     * mNeedNotifyDataSetChanged.
     */
    private boolean mNeedNotifyDataSetInvalidated;

    private boolean mNeedNotifyDataSetChanged;

    private Logggz mLogggz;

    public BaseListAdapter(Activity activity, int itemLayoutId) {
        mActivity = activity;
        init(activity, itemLayoutId);
    }

    public BaseListAdapter(Fragment fragment, int itemLayoutId) {
        mFragment = fragment;
        // The context comes from the fragment's activity, so the fragment must already be attached
        // when the adapter is built.
        init(fragment.getActivity(), itemLayoutId);
    }

    private void init(Context context, int itemLayoutId) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayoutId = itemLayoutId;
        mLogggz = new Logggz(getClass());
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public Context getContext() {
        return mContext;
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    public void setParentAdapter(PagerAdapter pagerAdapter) {
        mPagerAdapter = pagerAdapter;
    }

    private List<Item> mItemList = new ArrayList<Item>();

    public List<Item> getItemList() {
        return mItemList;
    }

    /**
     * Keeps the caller's list itself, so itemListClear and itemListAddAll change that same list.
     */
    public void setItemList(List<Item> listItem) {
        mItemList = listItem;
    }

    public void itemListClear() {
        mItemList.clear();
    }

    public void itemListAddAll(Collection collection) {
        mItemList.addAll(collection);
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    public Item getItemX(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted or removed before it.
        return position;
    }

    /**
     * One field shared by all rows and overwritten on every getView call; it only holds the holder
     * of the row bound most recently.
     */
    private Holder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A ListDefaultView placeholder carries no holder tag, so it is never reused and a
            // real row is inflated in its place.
            if (convertView == null || convertView instanceof ListDefaultView) {
                convertView = mInflater.inflate(mItemLayoutId, null);
                holder = getHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            setHolderView(position, holder, mItemList.get(position));
        } catch (Exception ex) {
            Logggz.printStackTrace(ex);
        }
        return convertView;
    }

    /**
     * Records the list's scroll state; once scrolling stops, a pending
     * data set refresh is applied.
     *
     * @param scrolling
     */
    public void setListViewScrollState(boolean scrolling) {
        mListViewStateIsScrolling = scrolling;
        if (!mListViewStateIsScrolling) {
            // Only one flag is cleared per call: if both are set, the changed flag survives and
            // fires at the next stop; both branches call notifyDataSetChanged.
            if (mNeedNotifyDataSetInvalidated) {
                super.notifyDataSetChanged();
                mNeedNotifyDataSetInvalidated = false;
            } else if (mNeedNotifyDataSetChanged) {
                super.notifyDataSetChanged();
                mNeedNotifyDataSetChanged = false;
            }
        }
    }

    protected abstract Holder getHolder(View v);

    protected abstract void setHolderView(int position, Holder holder, Item item);

    protected abstract void onItemButtonClick(int position, View v);

    public class OnItemButtonClickListener implements View.OnClickListener {

        private String mButton;

        private int mPosition;

        private String[][] mParams;

        public OnItemButtonClickListener(int position) {
            mPosition = position;
        }

        public OnItemButtonClickListener(String button, int position) {
            mButton = button;
            mPosition = position;
        }

        public OnItemButtonClickListener(String button, int position, String[][] params) {
            mButton = button;
            mPosition = position;
            mParams = params;
        }

        @Override
        public void onClick(View v) {
            // A listener built with only a position skips the analytics event but still forwards
            // the click.
            if (this.mButton != null) {
                AnalysisHelper.onEventItemButtonClick(BaseListAdapter.this, mButton, mPosition);
            }
            BaseListAdapter.this.onItemButtonClick(mPosition, v);
        }

    }

}
