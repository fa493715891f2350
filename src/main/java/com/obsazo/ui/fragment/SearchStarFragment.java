/*
 * Runs a paged star search and shows the rows through SearchAdapter inside a swipe layout whose
 * load callback fetches further pages. searchStar starts page 1 with a progress dialog, while
 * onLoad starts the next page without one. Each start replaces mSearchTask, so only the latest
 * task applies its result. On success the server's paging numbers replace mCurpage and mTotalPage
 * and the total goes to an optional listener; a failed load-more restores the previous page
 * number. Pull-to-refresh only hides its spinner and does not reload.
 */
package com.obsazo.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalApplication;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.adapter.SearchAdapter;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.util.Logggz;

public class SearchStarFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener {
    private View view;
    private ListView mStarList;
    /**
     * Page to request next, counted from 1; set to 1 by searchStar, raised by onLoad, then
     * overwritten by the server's curpage.
     */
    private int mCurpage;
    private RefreshLayout mRefreshLayout;
    private SearchAdapter mSearchAdapter;
    /**
     * Backing list handed to SearchAdapter; it is cleared when page 1 arrives and appended to for
     * later pages.
     */
    private List<SearchAdapter.SearchItem> mSearchItem;
    private String mSearch;
    private StarTotalItemsListener mTotalItemsListener;
    private TextView tv_star_hint;
    private int mTotalPage;
    private int mTotalItems;
    private SearchStarTask mSearchTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_star, null);
        initView();
        initData();
        return view;
    }

    private void initView() {

        mStarList = (ListView) view.findViewById(R.id.lv_search_star);
        tv_star_hint = (TextView) view.findViewById(R.id.tv_star_hint);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.swipe);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);
        mRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

    }

    private void initData() {
        mSearchItem = new ArrayList<>();
    }


    public void searchStar(String search) {
        mSearch = search;
        mCurpage = 1;

        mSearchTask = new SearchStarTask(true);
        mSearchTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoad() {
        // Load-more does nothing until a first page has built the adapter, and it stops once
        // mCurpage reaches the server's totalPage.
        if (mSearchAdapter != null) {
            if (mCurpage < mTotalPage) {
                mCurpage++;
                mSearchTask = new SearchStarTask(false);
                mSearchTask.execute();
                // The loading flag is cleared again in the task's onPostExecute.
                mRefreshLayout.setLoading(true);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The refresh gesture only hides the spinner; results are not fetched again.
        mRefreshLayout.setRefreshing(false);
    }

    private class SearchStarTask extends AsyncTask<Integer, Integer, String> {
        private ProgressDialog mProgressDialog;
        private boolean isShow = true;
        /**
         * Captures mCurpage when the task is built, after onLoad has already raised it, so it
         * holds this task's page; built for page 3, a failure sets mCurpage back to 2.
         */
        private final int mPage = mCurpage;

        public SearchStarTask(boolean isShow) {
            this.isShow = isShow;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first-page search shows a blocking progress dialog; load-more relies on the
            // layout's loading state.
            if (isShow) {
                mProgressDialog = DialogHelper.showProgress(getActivity(), "加载中...");
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            return RequestHelper.getSearchStar(getActivity(), mSearch, mCurpage + "");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loading state and dialog are cleared before the check on the newest task, so a
            // superseded task still ends its own indicators.
            mRefreshLayout.setLoading(false);
            if (isShow) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            Logggz.e("devlog", "SearchStarTask+++++++++++++++++++++++++++++++++" + result);
            if (this != mSearchTask) {
                return;
            }
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(getActivity())) {
                    List<SearchAdapter.SearchItem> itemList = GlobalApplication.getGson().fromJson(
                            jsonResult.getListJson("rows"), new TypeToken<ArrayList<SearchAdapter.SearchItem>>() {
                            }.getType());
                    if (itemList.size() == 0) {
                        tv_star_hint.setVisibility(View.VISIBLE);
                        mStarList.setVisibility(View.GONE);
                    } else {
                        tv_star_hint.setVisibility(View.GONE);
                        mStarList.setVisibility(View.VISIBLE);
                    }
                    // Page 1 replaces the previous results; higher pages append.
                    if (mCurpage == 1) {
                        if (mSearchItem.size() > 0) {
                            mSearchItem.clear();
                        }
                    }
                    mSearchItem.addAll(itemList);
                    mCurpage = jsonResult.getIntListJson("curpage");
                    mTotalPage = jsonResult.getIntListJson("totalPage");
                    mTotalItems = jsonResult.getIntListJson("totalItems");
                    if (mTotalItemsListener != null) {
                        mTotalItemsListener.setTotalItems(mTotalItems);
                    }
                    // The adapter is built once around mSearchItem; later pages pass the same list
                    // back and refresh.
                    if (mSearchAdapter == null) {
                        mSearchAdapter = new SearchAdapter(getActivity(), mSearchItem, mStarList);
                        mStarList.setAdapter(mSearchAdapter);
                    } else {
                        mSearchAdapter.setItemList(mSearchItem);
                        mSearchAdapter.notifyDataSetChanged();
                    }
                } else if (!isShow) {
                    mCurpage = mPage - 1;
                }
            } catch (Exception e) {
                Logggz.printStackTrace(e);
                if (!isShow) {
                    mCurpage = mPage - 1;
                }
            }
        }
    }

    public interface StarTotalItemsListener {
        void setTotalItems(int totalItems);
    }

    public void setStarTotalItemsListener(StarTotalItemsListener listener) {
        this.mTotalItemsListener = listener;
    }

}
